package com.lannevan.ui.table.chart;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.chart.view.ResultDataItem;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Generates tooltips for the time series chart.
 */
public class SeriesTooltipGenerator implements XYToolTipGenerator {

	/**
	 * Texts and level names used in the tooltip.
	 */
	private static final String[] LABELS = { "", "", "", "", "", "", "", "", "" };

	@Override
	public String generateToolTip(XYDataset dataset, int seriesIndex, int itemIndex) {
		if (dataset.getSeriesCount() < seriesIndex + 1) {
			return null;
		}
		EntrySeries entrySeries = (EntrySeries) ((TimeSeriesCollection) dataset).getSeries(seriesIndex);
		ResultDataItem item = entrySeries.getItemAt(itemIndex);
		if (item == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		String s = item.getCount() == 1 ? "" : "";
		buf.append(item.getCount()).append(LABELS[2]).append(s).append(LABELS[0]);
		ResultEntry entry = item.getFirstEntry();
		buf.append(entry.getDescription()).append("\n"); //$NON-NLS-1$
		buf.append(LABELS[6]).append(entry.getCacheEntry().getLabel()).append(LABELS[1]);
		buf.append(entrySeries.getEntryKey());
		int firstCount = this.countMatching(LABELS[4], item);
		int secondCount = this.countMatching(LABELS[8], item);
		if (firstCount + secondCount > 0) {
			buf.append(LABELS[5]);
			buf.append(this.formatCount(LABELS[3], firstCount));
			buf.append(this.formatCount(LABELS[7], secondCount));
		}
		return buf.toString();
	}

	/**
	 * Count the entries with the given level.
	 * @param level Level to match.
	 * @param data Data item having the entries.
	 * @return Count of matching entries.
	 */
	private int countMatching(String level, ResultDataItem data) {
		int count = 0;
		for (ResultEntry entry : data.getEntryArray()) {
			if (entry.getLogLevel().getCategory().getName().equals(level)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Format the count of entries with given level for tooltip usage.
	 * @param label Label.
	 * @param count Number to format.
	 * @return Formatted message.
	 */
	public String formatCount(String label, int count) {
		if (count == 0) {
			return ""; //$NON-NLS-1$
		}
		return count + " " + label + (count == 1 ? "" : "") + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
