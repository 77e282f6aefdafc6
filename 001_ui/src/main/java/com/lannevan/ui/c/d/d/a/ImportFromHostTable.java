/*
 * Shows a two-column, single-selection table with one row per origin and the number of
 * HostSettings it has, read from the host groups of TabItemHostModel. The constructor creates the
 * columns through fillRows, then configureTable loads the rows and selects the row that matches
 * the model's filter text. The origin column is resized with the table. Rows are added, and the
 * selection is made, through syncExec on the default display, and that work is skipped once the
 * table is no longer live.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.table.AbstractTable;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.importer.HostSettings;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table for management of importable machines
 */
public class ImportFromHostTable extends AbstractTable {

	private final TabItemHostModel dataModel;

	private static final String[] labels;

	/**
	 * Both columns start at 50 pixels; the resize listener later gives the origin column all the
	 * remaining width.
	 */
	private static final int originColumnWidth = 50;
	private static final int valueColumnWidth = 50;

	// column labels, stored XOR-encoded
	private static final int[] LABEL_KEY = { 90, 62, 1, 2, 36 };

	static {
		final String[] encoded = { "", "" };
		labels = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			labels[i] = decode(encoded[i]);
		}
	}

	/**
	 * Reverses the XOR encoding of a stored label.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ LABEL_KEY[i % 5]);
		}
		return new String(chars).intern();
	}

	public ImportFromHostTable(final Composite parent, final TabItemHostModel dataModel) {
		super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);

		this.dataModel = dataModel;

		// With the header hidden, the column label texts are not displayed.
		getTable().setHeaderVisible(false);
		getTable().setLinesVisible(false);

		fillRows();
		configureTable();
	}

	@Override
	protected void fillRows() {

		// column 0
		final TableColumn originColumn = addColumn(labels[1], originColumnWidth, SWT.LEFT);

		// column 1
		addColumn(labels[0], valueColumnWidth, SWT.RIGHT);

		// resize origin column with table
		getTable().addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(final ControlEvent e) {
				final ScrollBar verticalBar = getTable().getVerticalBar();
				final int verticalBarWidth = verticalBar.isVisible() ? verticalBar.getSize().x : 0;
				// Origin width is table width minus the visible scrollbar width, the value column
				// and 5 pixels; for example, 300 − 15 − 50 − 5 gives 230.
				originColumn.setWidth(getTable().getSize().x - verticalBarWidth - valueColumnWidth - 5);
			}

		});
	}

	@Override
	protected void configureTable() {
		loadRows();
	}

	/**
	 * Adds a row per origin with the number of its entries.
	 */
	public void loadRows() {
		// Each origin key of each group map becomes one row, so an origin that appears in two maps
		// yields two rows; the list is stored as row data and its size is shown as text.
		for (final Map<String, List<HostSettings>> e : dataModel.getHostGroups()) {
			for (final String origin : e.keySet()) {
				final List<HostSettings> list = e.get(origin);
				addRow(null, origin, Integer.toString(list.size()), list);
			}
		}
		scheduleSelectCurrent();
	}

	/**
	 * Add a row to the table using the specified origin, count and data.
	 */
	public void addRow(final Image image, final String origin, final String appear, final Object dataModel) {
		// syncExec runs the add on the UI thread and returns only after the row has been added or
		// skipped, so callers on other threads may use it.
		Display.getDefault().syncExec(() -> {
			if (WorkbenchUtils.isLive(getTable())) {
				addRow(new String[] { origin, appear }, dataModel);
			}
		});
	}

	private void scheduleSelectCurrent() {
		Display.getDefault().syncExec(() -> {
			// The selection is skipped if either the model or the table has been disposed in the
			// meantime.
			if (!dataModel.isDisposed() && WorkbenchUtils.isLive(getTable())) {
				selectCurrentRow();
			}
		});
	}

	private void selectCurrentRow() {
		final String origin = dataModel.getFilterText();
		final TableItem[] items = getTable().getItems();
		// The first row whose second-column text equals the filter text is selected; if no row
		// matches, the selection is left unchanged.
		for (int i = 0; i < items.length; i++) {
			final TableItem item = items[i];
			if (item.getText(1).equals(origin)) {
				getTable().setSelection(i);
				return;
			}
		}
	}

}
