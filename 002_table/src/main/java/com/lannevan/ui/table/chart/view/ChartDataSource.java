package com.lannevan.ui.table.chart.view;

import com.lannevan.core.api.result.SplitEntry;

import java.util.List;

import org.jfree.chart.JFreeChart;

/**
 * Represents a data model for chart data.
 * 
 */

public interface ChartDataSource {
	
	/**
	 * Sets the displayed entries.
	 * 
	 * @param entries entries to display
	 */
	void setEntries(List<SplitEntry> entries);

	/**
	 * Refreshes the chart.
	 */
	void refresh();

	/**
	 * Gets the current chart object which is displayed.
	 *	
	 * @return the chart
	 */
	JFreeChart getChart();
	
}
