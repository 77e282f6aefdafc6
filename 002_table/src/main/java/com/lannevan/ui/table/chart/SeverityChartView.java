/*
 * Correlation view variant whose attach builds a SeverityCorrelationChart presenter instead,
 * keeping the inherited filterable flag.
 */
package com.lannevan.ui.table.chart;

import org.eclipse.swt.widgets.Composite;

public class SeverityChartView extends CorrelationChartView {
	
	
	@Override
	public void attach(Composite parent) {
		SeverityCorrelationChart severityModel = new SeverityCorrelationChart(this, 
				getDataSet(), getSearchModel(), getDataSource());
		
		initialize(parent, severityModel);
	}
}
