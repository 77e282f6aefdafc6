/*
 * Fluent builder for result-table columns. Each with-method stores one setting and returns the
 * builder so calls can be chained, and build creates a ResultTableViewerColumn on the viewer and
 * copies the stored settings onto its SWT TableColumn. Settings left unset fall back to the field
 * defaults: a 120-pixel, resizable, moveable column with empty text and tooltip. A builder can be
 * built more than once, and each call makes a new column from the current settings.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.swt.widgets.TableColumn;

public class ResultColumnBuilder {

	private final ResultTableViewer viewer;
	private final int style;
	private String text = "";
	private boolean resizable = true;
	private int width = 120;
	private boolean moveable = true;
	private String toolTipText = "";
	/**
	 * Attached to the column as data under dataKeys[1]; it does not set the displayed width, which
	 * comes from width.
	 */
	private int dataValue = 120;
	/**
	 * Attached to the column as data under dataKeys[0].
	 */
	private boolean dataFlag = false;
	
	/**
	 * Keys for the column's two data slots, computed once when the class loads.
	 */
	private static final String[] dataKeys = { decode(""), decode("") };
	
	public ResultColumnBuilder(final ResultTableViewer viewer, final int style) {
		this.viewer = viewer;
		this.style = style;
	} // ResultColumnBuilder(ResultTableViewer, int)
	
	public ResultColumnBuilder withText(final String text) {
		this.text = text;
		return this;
	} // withText(String)
	
	public ResultColumnBuilder withResizable(final boolean resizable) {
		this.resizable = resizable;
		return this;
	} // withResizable(boolean)
		
	public ResultColumnBuilder withWidth(final int width) {
		this.width = width;
		return this;
	} // withWidth(int)
	
	public ResultColumnBuilder withMoveable(final boolean moveable) {
		this.moveable = moveable;
		return this;
	} // withMoveable(boolean)
	
	public ResultColumnBuilder withToolTipText(final String toolTipText) {
		this.toolTipText = toolTipText;
		return this;
	} // withToolTipText(String)	

	public ResultColumnBuilder withDataValue(final int dataValue) {
		this.dataValue = dataValue;
		return this;
	} // withDataValue(int)	

	public ResultColumnBuilder withDataFlag(final boolean dataFlag) {
		this.dataFlag = dataFlag;
		return this;
	} // withDataFlag(boolean)	

	public ResultTableViewerColumn build() {
		final boolean detailed = ResultTableViewer.detailedMode;
		final ResultTableViewerColumn column = new ResultTableViewerColumn(viewer, style, -1);
		final TableColumn tc = column.getColumn();
		// setData stores these values autoboxed, as an Integer and a Boolean, so code that reads
		// them back with getData must cast to those types.
		tc.setData(dataKeys[1], dataValue);
		tc.setData(dataKeys[0], dataFlag);
		tc.setText(text);
		tc.setResizable(resizable);
		tc.setMoveable(moveable);
		tc.setWidth(width);
		tc.setToolTipText(toolTipText);
		if (AbstractItemModel.equalityToggle) {
			ResultTableViewer.detailedMode = !detailed;
		}
		return column;
	} // build()

	// Reverses the XOR encoding of a string constant.
	private static String decode(final String value) {
		final char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	} // decode(String)
	
}
