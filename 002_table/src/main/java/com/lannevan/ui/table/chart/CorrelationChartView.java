/*
 * Chart view that, when attached, builds a TimeSeriesChartPresenter over its data set, search
 * model and data source, and reports itself filterable.
 */
package com.lannevan.ui.table.chart;

import com.lannevan.ui.table.chart.view.ChartView;

import org.eclipse.swt.widgets.Composite;

public class CorrelationChartView extends ChartView {

	@Override
	public void attach(Composite parent) {
		TimeSeriesChartPresenter presenter = new TimeSeriesChartPresenter(this, 
				getDataSet(), getSearchModel(), getDataSource());
		
		initialize(parent, presenter);
	}

	public boolean isFilterable() {
		return true;
	}

}
