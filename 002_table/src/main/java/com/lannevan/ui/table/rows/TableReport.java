package com.lannevan.ui.table.rows;

/**
 * Plain-text summary of table rows or timestamps, shown by the debug actions of the table menu.
 */
public class TableReport {

	private final String text;

	TableReport(final String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
