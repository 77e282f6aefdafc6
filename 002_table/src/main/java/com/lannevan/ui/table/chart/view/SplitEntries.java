/*
 * Static helper that turns a DataSet's rows into their split entries for chart models.
 */
package com.lannevan.ui.table.chart.view;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;
import java.util.stream.Collectors;

public class SplitEntries {
	/**
	 * Private so that the class is used only through its static method.
	 */
	private SplitEntries() {
	}
	
	/**
	 * Keeps the row order. An empty data set gives an empty list, and a row with a null entry adds
	 * null.
	 */
	public static List<SplitEntry> collectEntries(DataSet ds) {
		List<SplitEntry> entries = ds.getRows().stream()	// rows
				.map(TableRow::getEntry)	// List<SplitEntry>
				.collect(Collectors.toList());
		return entries;
	}
}
