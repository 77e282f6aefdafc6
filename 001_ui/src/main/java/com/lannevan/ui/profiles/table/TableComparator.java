package com.lannevan.ui.profiles.table;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table viewer comparator that sorts table content by the text of a primary and a secondary column.
 * 
 */
class TableComparator extends ViewerComparator {
	
	protected int sortColumn = 0;

	protected int previousSortColumn = 0;
	
	protected boolean ascending = true;
	
	protected boolean previousAscending = true;
	
	protected final TableViewer viewer;
	
	public TableComparator(TableViewer viewer, int sortColumn, boolean ascending, int previousSortColumn, boolean previousAscending) {
		this.viewer = viewer;
		
		this.sortColumn = sortColumn;
		this.ascending = ascending;
		
		this.previousSortColumn = previousSortColumn;
		this.previousAscending = previousAscending;
		
		configureSorting();
	}
	
	/**
	 * Configures sorting listeners.
	 */
	private void configureSorting() {
		// use this comparator as comparator
		viewer.setComparator(this);
		
		// register column listener for sorting
		TableColumn[] columns = viewer.getTable().getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].addListener(SWT.Selection, new SortableListener(i));
		}
	
		// set current column if initially set on ctor
		viewer.getTable().setSortColumn(columns[sortColumn]);
		viewer.getTable().setSortDirection(ascending ? SWT.UP : SWT.DOWN);
	}

	/**
	 * Compare two model elements using the two selected columns.
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		ITableLabelProvider labelProvider = (ITableLabelProvider) this.viewer.getLabelProvider();
		
		String t1 = labelProvider.getColumnText(e1, sortColumn);
		String t2 = labelProvider.getColumnText(e2, sortColumn);

		// if identical, compare using second column
		int res = t1.compareTo(t2);
		if (0 == res) {
			t1 = labelProvider.getColumnText(e1, previousSortColumn);
			t2 = labelProvider.getColumnText(e2, previousSortColumn);
			
			res = t1.compareTo(t2);
			res = previousAscending ? res : (-1) * res;
		} else {
			res = ascending ? res : (-1) * res;
		}
		
		return res;
	}
	
	/**
	 * @return  Table column that the comparator sorts on.
	 */
	public int getSortColumn() {
		return sortColumn;
	}
	
	/**
	 * @param column - Table column that the comparator sorts on.
	 */
	public void setSortColumn(int column) {
		if (sortColumn != column) {
			previousSortColumn = sortColumn;
			previousAscending = ascending;
			
			sortColumn = column;
		}
	}
	
	/**
	 * @return  <code>true</code> for ascending sorting, <code>false</code> for descending sorting.
	 */
	public boolean isAscending() {
		return ascending;
	}
	
	/**
	 * @param ascending - <code>true</code> for ascending sorting, <code>false</code> for descending sorting.
	 */
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
	
	private Table getTable() {
		return viewer.getTable();
	}
	
	/**
	 * Sortable listener that flips the direction flag for subsequent user selection of the same column.
	 * 
	 */
	private class SortableListener implements Listener {
		
		private boolean ascending = true;
		private final int columnIndex;
		
		public SortableListener(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public void handleEvent(Event event) {
			TableColumn widget = (TableColumn) event.widget;
			if (getSortColumn() == columnIndex) {
				ascending = !ascending;
			}
			getTable().setSortColumn(widget);
			getTable().setSortDirection(ascending ? SWT.UP : SWT.DOWN);
			
			setSortColumn(columnIndex);
			setAscending(ascending);
			
			viewer.refresh();
		}

	}
}
