package com.lannevan.ui.table.chart;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.chart.view.ResultDataItem;

import java.nio.file.Paths;
import java.util.Date;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * Series of time series data items. One series per one file.
 */
public class EntrySeries extends TimeSeries {

	private static final long serialVersionUID = 1l;

	/**
	 * Key of the series, which is the full path of the file where the entries originate from.
	 * It can be seen as an unique ID for the EntrySeries.
	 */
	private final String seriesKey;

	/**
	 * Original file name where the series originates from.
	 */
	private final String fileName;

	/**
	 * Index of the series in the chart.
	 */
	private final int index;

	/**
	 * Create series for one file.
	 * @param name Name (path) of the file.
	 * @param index Index of the series.
	 */
	public EntrySeries(String name, int index) {
		super(name);
		this.seriesKey = name;
		this.index = index;
		this.fileName = Paths.get(name).getFileName().toString();
	}

	/**
	 * Add the given entry into the correct data item according to its time.
	 * @param entry Entry to add.
	 */
	public void addEntry(ResultEntry entry) {
		ResultDataItem item = getItemForDate(entry.getDate());
		if (item == null) {
			add(new ResultDataItem(entry, index));
			return;
		}
		item.addEntry(entry);
	}

	/**
	 * Get the key of this series. Key in this case is the full path of the file where the
	 * entries originate from.
	 * @return Key.
	 */
	public String getEntryKey() {
		return seriesKey;
	}

	/**
	 * Get file name of the file where the series originates from.
	 * @return Name of the file.
	 */
	public String getFileName2() {
		return this.fileName;
	}

	/**
	 * Get the index of this series in the chart.
	 * @return Index starting from 1.
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * Get the data item for the given date.
	 * @param date Date.
	 * @return Data item matching the given date or null if not found.
	 */
	public ResultDataItem getItemForDate(Date date) {
		return (ResultDataItem) this.getDataItem(new Millisecond(date));
	}

	/**
	 * Get the item at the given index.
	 * @param index Index of the item to get (from 0 to N).
	 * @return Data item.
	 */
	public ResultDataItem getItemAt(int index) {
		return (ResultDataItem) super.getDataItem(index);
	}

	@Override
	public TimeSeriesDataItem getDataItem(int index) {
		return getItemAt(index);
	}

}
