/*
 * Builds chart tooltips for result time series, showing the hovered item's entry count, its
 * category name and the time range of its bucket. The range is formatted with a date pattern taken
 * from the decoded label table. It depends on the dataset being a TimeSeriesCollection of
 * ResultTimeSeries.
 */
package com.lannevan.ui.table.timeseries;

import com.lannevan.ui.table.chart.view.ResultDataItem;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class TimeSeriesToolTipGenerator implements XYToolTipGenerator {
	
	
	public String generateToolTip(XYDataset dataset, int seriesIndex, int itemIndex) {
		// Returns no tooltip when the series index is out of range; for example, index 2 in a
		// dataset with two series.
		if(dataset.getSeriesCount() < seriesIndex + 1) {
			return null;
		}
		
		ResultTimeSeries series = (ResultTimeSeries)((TimeSeriesCollection)dataset).getSeries(seriesIndex);
		ResultDataItem item = series.getItemAt(itemIndex);
		
		// Buckets holding no entries get no tooltip.
		if(item == null || item.getCount() == 0) {
			return null;
		}
		
		StringBuilder tooltip = new StringBuilder();
		
		String plural = item.getCount() == 1 ? "" : "";
		
		tooltip.append(item.getCount());
		tooltip.append(" ").append(series.getCategory().getName());
		tooltip.append(tooltipLabels[0]).append(plural).append(tooltipLabels[1]);
		// The range is derived from the bucket's first entry, which falls in the same bucket, and
		// the third label serves as the date pattern.
		tooltip.append(series.formatBucketRange(item.getFirstEntry(), tooltipLabels[2]));
		
		return tooltip.toString();
	}

	private static final String[] tooltipLabels;
	public static final String tooltipFormat;

	static {
		// XOR-decodes the string constants: the format first, then the three labels
		String[] encoded = { "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for(int n = 0; n < encoded.length; n++) {
			char[] charArray = encoded[n].toCharArray();
			for(int u = 0; u < charArray.length; u++) {
				charArray[u] = (char) ((char) (u % 5 != 0 ? (u % 5 != 1 ? (u % 5 != 2 ? (u % 5 != 3 ? 41 : 99) : 12) : 16) : 8) ^ charArray[u]);
			}
			decoded[n] = new String(charArray).intern();
		}
		tooltipFormat = decoded[0];
		// The labels keep their order: two text pieces placed around the plural suffix, then the
		// date pattern.
		tooltipLabels = new String[] { decoded[1], decoded[2], decoded[3] };
	}
}
