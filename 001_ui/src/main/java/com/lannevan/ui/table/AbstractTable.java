package com.lannevan.ui.table;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Base class for a table with a hidden first column
 */
public abstract class AbstractTable {

	/**
	 * Constructor
	 * @param context_			context
	 * @param style_			style 
	 */
	public AbstractTable(Composite context_, int style_) {
		table = new Table(context_, style_);
		
		addHiddenColumn();
	}

	/**
	 * 
	 * @return table
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * Adds a zero-width first column that cannot be resized
	 */
	private void addHiddenColumn() {
		TableColumn tableColumn;
		{
			tableColumn = new TableColumn(table, SWT.NONE);
		}
		final TableColumn smallestColumn = tableColumn;

		smallestColumn.setWidth(0);
		smallestColumn.setResizable(false);

	}

	private Table table;

	/**
	 * Adds row to table
	 * 
	 * @param columnValues_	column values
	 * @param value_		value 
	 * @return created row
	 */
	protected TableItem addRow(String[] columnValues_, Object value_) {
		TableItem e;
		{
			e = new TableItem(table, 0);
			// empty text for the hidden first column
			final String[] hidden = { "" };
			final String[] values;
			values = (String[]) ArrayUtils.addAll(hidden, columnValues_);
			e.setText(values);
			e.setData(value_);
		}
		return e;
	}

	/**
	 * @param image_			image
	 * @param _imagetext
	 * @param rowdata_			row data
	 * @return row added to table
	 */
	protected TableItem addRowWithImage(Image image_, String _imagetext, Object rowdata_) {
		TableItem e;
		{
			e = new TableItem(table, 0);
			e.setImage(1, image_);
			e.setText(1, _imagetext);
			e.setData(rowdata_);

		}
		return e;
	}

	/**
	 * 
	 * @param text_		 column text
	 * @param width_	 column width
	 * @param style_ 	 
	 * @return column created inside the table
	 */
	protected TableColumn addColumn(String text_, int width_, int style_) {
		TableColumn e;
		{
			e = new TableColumn(table, style_);
			e.setText(text_);
			e.setWidth(width_);
		}

		return e;
	}

	/**
	 * Fill rows
	 */
	protected abstract void fillRows();

	/**
	 * Configure table
	 */
	protected abstract void configureTable();

}
