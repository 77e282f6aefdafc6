/*
 * Draws 3D bars with item labels, tooltips and a 0.2 item margin, coloring each bar by its row
 * only.
 */
package com.lannevan.ui.table.graph.chart.view.bar;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.renderer.category.BarRenderer3D;

/**
 * Colored bar renderer.
 */
public class ColoredBarRenderer extends BarRenderer3D {
  
  ////////////////////////////////////////////////////////////////////////////
  
  private static final long serialVersionUID = 1L;

  private static final Color[] seriesColors = {
      Color.RED, Color.ORANGE, Color.GRAY
  };
  
  public ColoredBarRenderer() {
    super();
    setBaseItemLabelsVisible(true);
    setItemMargin(0.2);
    setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
  }

  @Override
  public Paint getItemPaint(final int row, final int column) {
    // The column is ignored; rows 0, 1, 2 get red, orange, gray, and row 3 wraps back to red.
    return seriesColors[row % seriesColors.length];
  }
}
