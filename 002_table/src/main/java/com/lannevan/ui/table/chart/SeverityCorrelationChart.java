/*
 * Time-series presenter that adds a visible range axis labelled with file names and a fixed
 * three-item severity legend. The constructor reuses the renderer, chart and series set up by
 * TimeSeriesChartPresenter, so it must run after the superclass constructor. Each integer value on
 * the range axis is read as a 1-based position in series, and its label is that series' file name.
 */
package com.lannevan.ui.table.chart;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.chart.view.ChartView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;

public class SeverityCorrelationChart extends TimeSeriesChartPresenter {

	/** Encoded legend labels, decoded once at class initialization. */
	private static final String[] TEXTS = {
			decode(""),
			decode(""),
			decode("") };

	/**
	 * The superclass constructor must complete first, because renderer and chart are used right
	 * after it.
	 */
	public SeverityCorrelationChart(ChartView view, DataSet ds, TabItemSearchModel sm, ResultViewState state) {
		super(view, ds, sm, state);
		
		renderer.setHighlighted(true);
		
		// The cast assumes the superclass gave the XY plot a NumberAxis as its range axis.
		NumberAxis axis = (NumberAxis) chart.getXYPlot().getRangeAxis();
		axis.setVisible(true);
		axis.setTickMarksVisible(true);
		// Leaves a 15-pixel gap to the left of tick labels, separating the file names from the
		// axis line.
		axis.setTickLabelInsets(new RectangleInsets(0, 15, 0, 0));
		// Puts one tick at every integer, so each series position gets its own label.
		axis.setTickUnit(new FileNumberTickUnit());
	}

	/**
	 * Each character is XORed with a key picked by its position modulo 5, so positions 0 and 5 use
	 * the same key. An empty input returns an empty string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 105;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 38;
				break;
			case 3:
				key = 12;
				break;
			default:
				key = 92;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning gives equal decoded texts a single shared instance.
		return new String(chars).intern();
	}
	
	/**
	 * Replaces the plot's generated legend with a fixed list, so the legend no longer follows the
	 * series actually drawn.
	 */
	@Override
    public void initLegend() {
		LegendTitle title = chart.getLegend();
		title.setFrame(new BlockBorder(0.1, 0, 0, 0, Color.BLACK));
		title.setBackgroundPaint(Color.WHITE);
		title.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
		Stroke itemStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
		
		LegendItemCollection items = new LegendItemCollection();
		
		// The items appear in the order TEXTS[2], TEXTS[0], TEXTS[1]: a red diagonal cross, an
		// orange up-triangle and a gray 8-by-8 circle centred on the origin.
		items.add(new LegendItem(TEXTS[2], null, null, null, 
				ShapeUtilities.createDiagonalCross(3, 1), Color.RED, itemStroke, Color.RED));
		items.add(new LegendItem(TEXTS[0], null, null, null, 
				ShapeUtilities.createUpTriangle(4), Color.ORANGE, itemStroke, Color.ORANGE));
		items.add(new LegendItem(TEXTS[1], null, null, null,
				new Ellipse2D.Double(-4,-4,8,8), Color.GRAY, itemStroke, Color.GRAY));
		
		chart.getXYPlot().setFixedLegendItems(items);
		
	}

	
   /**
    * Inner, not static, because valueToString reads series from the enclosing presenter.
    */
   class FileNumberTickUnit extends NumberTickUnit {

        private static final long serialVersionUID = 1L;

        public FileNumberTickUnit() {
			super(1);
		}
        
        
        @Override
        public String valueToString(double value) {
        	// Only values from 1 to series.size() get a label, and the cast truncates them. With 5
        	// series, 3 returns series.get(2)'s file name and 2.5 maps to index 1. The values 0
        	// and 6 return an empty label.
        	if(value > 0 && series.size() >= value) {
        		return series.get((int)value - 1).getFileName2();
        	}
        	return "";
        }
        
    }
	
}
