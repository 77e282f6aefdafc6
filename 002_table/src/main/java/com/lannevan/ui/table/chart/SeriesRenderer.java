package com.lannevan.ui.table.chart;

import com.lannevan.ui.table.chart.view.ResultDataItem;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Series renderer for result data.
 */
public class SeriesRenderer extends XYLineAndShapeRenderer {

	private static final long serialVersionUID = 1l;

	protected TimeSeriesCollection dataset;

	/**
	 * Names matched against the level of a data item.
	 */
	private static final String[] SERIES_NAMES = { "", "", "", "" };

	private boolean highlighted;

	/**
	 * Create renderer.
	 * @param dataset Data to render.
	 * @param lines Should render lines.
	 * @param shapes Should render shapes.
	 */
	public SeriesRenderer(TimeSeriesCollection dataset, boolean lines, boolean shapes) {
		super(lines, shapes);
		this.dataset = dataset;
	}

	/**
	 * Enable or disable higlighting.
	 * @param highlighted Should points be highlighted or not.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public Shape getItemShape(int row, int column) {
		ResultDataItem entry = getEntry(row, column);
		if (entry.getCount() == 0) {
			return ShapeUtilities.createDiamond(0.1f);
		}
		// Level name is matched by its hash code first and then by equality.
		String name = entry.getLevel().getName();
		switch (name.hashCode()) {
		case 2656902:
			if (name.equals(SERIES_NAMES[3])) {
				return ShapeUtilities.createUpTriangle(4);
			}
			break;
		case 66247144:
			if (name.equals(SERIES_NAMES[2])) {
				return ShapeUtilities.createDiagonalCross(3, 1);
			}
			break;
		default:
			break;
		}
		return new Ellipse2D.Double(-4, -4, 8, 8);
	}

	@Override
	public Paint getItemPaint(int series, int item) {
		if (!highlighted) {
			return super.getItemPaint(series, item);
		}
		ResultDataItem entry = getEntry(series, item);
		String name = entry.getLevel().getName();
		switch (name.hashCode()) {
		case 2656902:
			if (name.equals(SERIES_NAMES[0])) {
				return Color.ORANGE;
			}
			break;
		case 66247144:
			if (name.equals(SERIES_NAMES[1])) {
				return Color.RED;
			}
			break;
		default:
			break;
		}
		return Color.GRAY;
	}

	/**
	 * Find the entry from the given position.
	 * @param series Index of series.
	 * @param item Index of item in the series.
	 * @return Found entry.
	 */
	private ResultDataItem getEntry(int series, int item) {
		return (ResultDataItem) dataset.getSeries(series).getDataItem(item);
	}

}
