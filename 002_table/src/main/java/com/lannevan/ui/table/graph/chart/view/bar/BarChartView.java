/*
 * Builds a bar chart model over the view's data set and passes it to initialize; zooming is
 * disabled.
 */
package com.lannevan.ui.table.graph.chart.view.bar;

import com.lannevan.ui.table.chart.view.ChartView;

import org.eclipse.swt.widgets.Composite;

/**
 * Bar chart view controller.
 */
public class BarChartView extends ChartView {

  private BarChartModel model;
  
  @Override
  public void attach(Composite parent) {
    model = new BarChartModel(getDataSet());
    initialize(parent, model);
  }

  public boolean allowsZoom() {
    return false;
  }

}
