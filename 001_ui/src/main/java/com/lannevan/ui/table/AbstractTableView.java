package com.lannevan.ui.table;

import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.colors.TableColumnBuilder;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Greatly simplifies table creation
 */
public abstract class AbstractTableView {

	/**
	 * Constructor
	 * @param composite_		associated composite
	 * @param style_			style
	 */
	public AbstractTableView(
			final Composite composite_, 
			final int       style_
			) {

		viewer = new TableViewer(composite_, style_);

	}

	private final TableViewer viewer;
	
	/**
	 * Initialize columns
	 */
	protected abstract void initColumns();
	
	/**
	 * Load data to viewer
	 */
	protected abstract void loadData();
	
	/**
	 * 
	 * @param string_			column text
	 * @param width_			column width
	 * @return
	 */
	protected TableViewerColumn createColumn(
			final String string_, 
			final int width_) {
		return createColumn(string_, width_, SWT.LEFT, SWT.LEFT);
	}

	/**
	 * 
	 * @param header_
	 *            column header
	 * @param width_
	 *            column width in pixels
	 * @param textAlignment_			Text alignment
	 * @param headerAlignment_			Header alignment
	 * @return column
	 */
	protected TableViewerColumn createColumn(
			final String header_,
			final int width_, 
			int textAlignment_,
			int headerAlignment_
			) {
		TableColumnBuilder r;
		{
		r = new TableColumnBuilder(
				viewer, headerAlignment_
				);
        }
		
		return r.setHeaderText(header_)
				 .setWidth(width_)
				 .setAlignment(textAlignment_)
				 .makeFixed()
				 .enableResize()
				 .getViewerColumn();
	}
	

	/**
	 * Applies the common table setup of {@link UIUtils}
	 */
	public void packColumns() {
		UIUtils.addSelectAllShortcut(getTable2());
	}
	
	/**
	 * 
	 * @return table returned by viewer
	 */
	public Table getTable2() {
		return viewer.getTable();
	}	
	
    /**
     * 
     * @return viewer associated with table
     */
	public TableViewer getViewer() {
		return viewer;
	}	
	
	/**
	 * refresh viewer updating rows
	 */
	public void refreshViewer() {
		viewer.refresh();
	}
	
	
	/**
	 * 
	 * @return selection count of the table
	 */
	public int getSelectionCount2 () {
		return viewer.getTable().getSelectionCount();
	}
	
    
    /**
     * Mode flag shared by the table classes of this package.
     */
    public static int mode;


}
