/*
 * Holds an immutable snapshot of paging and slider values read once from a
 * DataModelViewerComponent through of(). The int and boolean fields are fixed at creation and do
 * not track later changes. settings keeps the RowOffset reference exactly as the cursor returned
 * it.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.table.cursor.RowOffset;

class TableLayout {
	
	private final int				rowCount;
	private final RowOffset 		settings;
	private final int				selectedIndex;
	private final int				leftOffset;
	private final int				rightOffset;
	private final int 				columnIndex;
	private final boolean			sortable;

	TableLayout(final int rowCount, 
									final RowOffset settings, 
									final int selectedIndex, 
									final int leftOffset, 
									final int rightOffset,
									final int columnIndex,
									final boolean sortable) {
		this.rowCount       = rowCount;
		this.settings       = settings;
		this.selectedIndex  = selectedIndex;
		this.leftOffset     = leftOffset;
		this.rightOffset    = rightOffset;
		this.columnIndex    = columnIndex;
		this.sortable       = sortable;
	}

	/**
	 * The getters, not the field names, decide the contents: selectedIndex holds the data set's
	 * limit, and columnIndex holds the slider's selection width.
	 */
	static TableLayout of(final DataModelViewerComponent component) {
		final int rowCount        = component.getDataSet().getRowCount();
		final RowOffset settings  = component.getDataSet().getCursor().getOffset();
		final int selectedIndex   = component.getDataSet().getLimit();
		final int leftOffset      = component.getSlider().getGap();
		// The right edge is the gap plus the second width. For example, a gap of 10 and a second
		// width of 200 give 210.
		final int rightOffset     = leftOffset + component.getSlider().getSecondWidth();
		final int columnIndex     = component.getSlider().getSelectionWidth();
		// sortable is true whenever the data set's sort has a non-null column.
		final boolean sortable    = component.getDataSet().getSort().getColumn() != null;
		return new TableLayout(rowCount, settings, selectedIndex, leftOffset, rightOffset, columnIndex, sortable);
	}

	int getRowCount() {
		return rowCount;
	}

	RowOffset getSettings() {
		return settings;
	}

	int getSelectedIndex() {
		return selectedIndex;
	}

	int getLeftOffset() {
		return leftOffset;
	}
	
	int getRightOffset() {
		return rightOffset;
	}

	int getColumnIndex() {
		return columnIndex;
	}

	boolean isSortable() {
		return sortable;
	}
}
