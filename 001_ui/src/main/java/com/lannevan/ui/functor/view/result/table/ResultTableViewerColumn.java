/*
 * Wraps a JFace ViewerColumn around an SWT TableColumn of a ResultTableViewer, records the
 * column's last positive width in the column data and wires header-click sorting. Each sorting
 * click flips sortDirection between SWT.UP and SWT.DOWN, installs a ResultEntrySorter for the
 * column's header text and updates the table's sort indicators. An optional SearchTailButtonModel
 * controls the sort listener: a true value removes it outside detailed mode, and a false value
 * adds it back. A dispose listener detaches the resize listener when the column goes away.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.ResultModel;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ResultTableViewerColumn extends ViewerColumn {

	final ResultTableViewer viewer;
	final TableColumn column;
	/**
	 * Starts at 0, which is neither SWT.UP nor SWT.DOWN, so the first click sorts SWT.UP, the next
	 * SWT.DOWN, and so on.
	 */
	int sortDirection;

	public static final String sortKey = decode("");
	public static final String widthKey = decode("");

	/**
	 * Creates the TableColumn first, then hands it to the two-argument constructor.
	 */
	public ResultTableViewerColumn(ResultTableViewer tableViewer, int style, int index) {
		this(tableViewer, createTableColumn(tableViewer.getTable(), style, index));
	}

	public ResultTableViewerColumn(ResultTableViewer tableViewer, TableColumn column) {
		super(tableViewer, column);

		this.viewer = tableViewer;
		this.column = column;

		attachListeners(column);
	}

	// Strings are kept XOR-encrypted with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 85; break;
				case 1: key = 89; break;
				case 2: key = 45; break;
				case 3: key = 59; break;
				default: key = 46; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// Same scheme as decode, with the key of the resize listener's strings.
	private static String decodeListenerKey(String encoded) {
		// Position 3 uses key 100 here, so the characters at index 3 and 8 are both XORed with
		// 100.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 46; break;
				case 1: key = 77; break;
				case 2: key = 42; break;
				case 3: key = 100; break;
				default: key = 81; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Entry point for building a column; the ResultColumnBuilder receives the viewer and the SWT
	 * style.
	 */
	public static ResultColumnBuilder createColumn(
			ResultTableViewer viewer, 
			int style) {
		return new ResultColumnBuilder(viewer, style);
	}

	private static TableColumn createTableColumn(
			Table table, 
			int style, 
			int index) {
		// A negative index appends the column at the end of the table; for example, 2 inserts it
		// as the third column.
		return index >= 0
				? new TableColumn(table, style, index)
						: new TableColumn(table, style);
	}

	private void attachListeners(TableColumn column) {
		ControlAdapter controlListener = new ControlAdapter() {
			
			// keys[0] names a Boolean flag read from the column data, and keys[1] names the slot
			// where the last visible width is stored.
			private final String[] keys = 
		  		new String[]{
		  			decodeListenerKey(""),
		  			decodeListenerKey(""),
		  		};

			public void controlResized(ControlEvent e) {
				int curWidth = column.getWidth();
				Boolean isForceHide = ( Boolean )column.getData( keys[0] ); 
				
				// A width of 0 and force-hidden columns are not recorded, so the stored value
				// keeps the width from before hiding; resizing to 120 stores 120, and collapsing
				// to 0 leaves 120 in place.
				if ( curWidth > 0 && !isForceHide) {
					column.setData(keys[1], curWidth);
				}
			}
		};

		DisposeListener disposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				column.removeControlListener(controlListener);
			}
		};

		column.addControlListener(controlListener);
		column.addDisposeListener(disposeListener);
	}

	public TableColumn getColumn() {
		return column;
	}

	public void bindSorting(final ResultModel searchResult, SearchTailButtonModel filterModel) {
		final SelectionAdapter sortListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Read at click time, so the current detailedMode decides whether the equality
				// toggle below flips.
				boolean detailedMode = ResultTableViewer.detailedMode;

				String colText = getColumn().getText();

				// Determine new sort direction.
				sortDirection = sortDirection == SWT.UP
						? SWT.DOWN
								: SWT.UP;

						// Create and attach the sorter.
						ResultEntrySorter sorter = new ResultEntrySorter(
								colText,
								sortDirection);
						// The sorter is keyed on the visible header text, so columns are told
						// apart by their label.
						getViewer().setSorter(sorter);

						// Set table sort properties.
						viewer.getTable().setSortDirection(sortDirection);
						viewer.getTable().setSortColumn(column);
						
						// The filter model is refreshed after sorting only for a
						// PreferenceResultModel.
						if ( searchResult instanceof PreferenceResultModel) {
							if (viewer.getFilterModel() != null)
								viewer.getFilterModel().refresh();
						}

						if (detailedMode) {
							// In detailed mode each click flips the shared static flag, so two
							// clicks restore its earlier value.
							AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
						}
			}
		};

		if (filterModel != null) {
			// Sorting by header click is removed while the model's value is true and restored otherwise.
			filterModel.addSelectedListener(new IValueChangeListener() {
				public void handleValueChange(ValueChangeEvent event) {
					// Value changes that arrive when the column is no longer live are ignored.
					if (WorkbenchUtils.isLive(column)) {

						boolean selected = (Boolean) event.getObservableValue().getValue();

						if (selected) {

							// Remove sort listener, and clear indicators.
							column.removeSelectionListener(sortListener);
							viewer.getTable().setSortDirection(SWT.NONE);

							// Outside detailed mode header clicks stop sorting here; in detailed
							// mode execution falls through and adds the listener again, although
							// the direction indicator was just cleared.
							if ( !ResultTableViewer.detailedMode  ) return;
						}

						column.addSelectionListener(sortListener);
					}
				}
			});
		}
		// Initial wiring: sorting is attached unless a filter model is present and already
		// selected.
		if (filterModel == null || !filterModel.isSelected()) {
			column.addSelectionListener(sortListener);
		}
	}
}
