/*
 * Builds a time series model from the view's data set and search model and initializes the view
 * with it; zooming is disabled.
 */
package com.lannevan.ui.table.timeseries;

import com.lannevan.ui.table.chart.view.ChartView;

import org.eclipse.swt.widgets.Composite;

/**
 * Time series view.
 */
public class TimeSeriesView extends ChartView {
  
  @Override
  public void attach(final Composite parent) {
    initialize(parent,
        new TimeSeriesChartModel(getDataSet(), getSearchModel()));
  }
  
  public boolean allowsZoom() {
    return false;
  }

}
