/*
 * Base view that shows the JFreeChart of a ChartDataSource in a SynchronizedChartComposite, and
 * answers most table-viewer calls with no-ops, zero, false or null. initialize must run before
 * anything else, since it sets model and chartComposite. Those fields are then used by the
 * row-filter listener, filter events, reset and toggleWidth. Each update first changes the model,
 * by refresh or new entries, then queues a repaint on the SWT display thread.
 */
package com.lannevan.ui.table.chart.view;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfree.chart.JFreeChart;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * Base class for the chart view.
 * 
 */
public abstract class ChartView extends AbstractTableViewer {
	
	/** Encoded texts, decoded once at class initialization. */
	private static final String[] TEXTS = {
			decode(""),
			decode("") };

	private static final Logger logger = Logger.getLogger(ChartView.class);

	/**
	 * Assigned only in initialize; it is null until then.
	 */
	protected ChartDataSource model;
	private ChartComposite chartComposite;
	
	/**
	 * Sign of the next one-pixel width change, flipped on each toggleWidth call.
	 */
	private int resizeDirection = -1;

	/**
	 * XORs each character with a key picked by its position modulo 5.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 82;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	public void onShow() {
	}

	public void onHide() {
	}

	public void initialize(Composite parent, ChartDataSource dataModel) {
		model = dataModel;
		JFreeChart chart = dataModel.getChart();
		// Paints of this composite lock on the chart object.
		chartComposite = new SynchronizedChartComposite(parent, chart);
		
		setControl(chartComposite);
		chartComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Registered last, so callbacks only arrive once model and chartComposite are set.
		registerListener();
	}
	
	private void registerListener() {
		setRowFilter(new ChartUpdateListener() {

			@Override
			public void onModelRefresh() {
				model.refresh();
				refreshAsync();				
			}

			@Override
			public void onEntriesFiltered(List<TableRow> entries) {
				applyFilter(entries);
				refreshAsync();
				
			}

			@Override
			public void onEntriesReplaced(List<TableRow> entries) {
				onEntriesChanged(entries);
				refreshAsync();
				
			}

		});
		
		
	}
	
	/**
	 * Keeps only rows whose entry level name is in the settings' entry-name set, and keeps their
	 * order. With the set {ERROR, WARN} and rows at ERROR, INFO and WARN, two entries remain. An
	 * empty set yields an empty list, which still replaces the model's entries.
	 */
	private void applyFilter(List<TableRow> entries) {
		Set<String> filteredSet = getDataSource().getSettings().getEntryNames();
		
		List<SplitEntry> newEntries = new ArrayList<SplitEntry>();
		for (TableRow row : entries) {
			SplitEntry entry = row.getEntry();
			if(filteredSet.contains(entry.getLevel().getName())) {
				newEntries.add(entry);
			}
		}
		model.setEntries(newEntries);
	}
	
	/**
	 * By default a replaced-entries callback throws. Subclasses that receive onEntriesReplaced
	 * must override this.
	 */
	protected void onEntriesChanged(List<TableRow> rows) {
		throw new IllegalStateException(TEXTS[1]);
	}
	
	/**
	 * asyncExec returns at once and runs the refresh later on the UI thread, so callers need not
	 * be on that thread.
	 */
	final void refreshAsync() {
		Display.getDefault().asyncExec(() -> getViewerComponent().refresh());
	}
	

	@Override
	public void reset() {
		// The superclass reset runs before the composite is disposed. Any later refreshAsync or
		// toggleWidth then acts on a disposed widget.
		super.reset();
		// dispose the chart to prevent further repaint operations.
		chartComposite.dispose();
	}




	@Override
	public void onFilterEvent(FilterEventType filterEvent) {
		logger.debug(TEXTS[0] + filterEvent);
		// Only these two event types refresh the chart. All others are just logged.
		if(filterEvent == FilterEventType.FILTER_CHANGED || 
				filterEvent == FilterEventType.FILTER_MODE_CHANGED) {
			model.refresh();
			refreshAsync();
		}
	}


	@Override
	public int getFirstRow() {
		return 0;
	}


	@Override
	public int getLastRow() {
		return 0;
	}


	@Override
	public void setFilter(String filterText, boolean b) {
		
	}


	@Override
	public int getSelectedCount() {
		return 0;
	}


	@Override
	public void selectRow(int rowNumber) {
	}


	@Override
	public void scrollToRow(int rowNumber) {
		
	}


	@Override
	public TableRow getSelectedRow() {
		return null;
	}


	@Override
	public TableRow[] getRows() {
		return null;
	}


	@Override
	public void addRow(TableRow row) {
		
	}


	@Override
	public void addSelectionListener2(SelectionListener listener) {
		
	}


	@Override
	public void removeSelectionListener2(SelectionListener listener) {
		
	}


	@Override
	public boolean isRowVisible(int rowNumber) {
		return false;
	}


	@Override
	public int getTotalCount() {
		return 0;
	}


	@Override
	public void setPageSize(int size) {
		
	}


	@Override
	public boolean isLoaded() {
		return false;
	}


	@Override
	public void reload() {
		
	}

	/**
	 * Resizes by -1 then +1 pixel on alternate calls, so after an even number of calls the width
	 * is back where it started. Example: 400, then 399, then 400.
	 */
	public void toggleWidth() {
		
		chartComposite.setSize(chartComposite.getSize().x + resizeDirection, chartComposite.getSize().y);
		resizeDirection *= -1;
		
	}




	@Override
	public void clearSelection() {
		
	}

	@Override
	public void selectAll() {
		
	}
	
	@Override
	public boolean hasFilter() {
		return false;
	}
	
	@Override
	public void setBusyWith(boolean busy, Runnable cancelListener) {
		
	}
	
}
