package com.lannevan.ui.table.chart.view;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.result.ResultEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeriesDataItem;

public class ResultDataItem extends TimeSeriesDataItem {
	
	private static final long serialVersionUID = 1L;

	/** The entries making up the data item */
	private final List<ResultEntry> entries = new ArrayList<ResultEntry>();
	
	/** Log level category of this data item. */
	private final LogLevelCategory level;
	
	/**
	 * Constructor.
	 * 
	 * @param date
	 *            date
	 * @param entry
	 *            result entry this data item is for
	 */
	public ResultDataItem(Date date, ResultEntry entry, int value) {
		
		super(new Millisecond(date), value);
		
		entries.add(entry);
		
		level = entry.getLogLevel().getCategory();
		
	}	
	
	/**
	 * Constructor.
	 * 
	 * @param entry
	 *            entry for data item
	 */
	public ResultDataItem(ResultEntry entry, int value) {
		super(new Millisecond(entry.getTime()), value);
		
		entries.add(entry);
		
		level = entry.getLogLevel().getCategory();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param level   level of log entry
	 * @param date    date to create time stamp with
	 */
	public ResultDataItem(LogLevelCategory level, Date date) {
		super(new Millisecond(date), 0.0);
		
		this.level = level;
	}
	
	/**
	 * Gets the first log time for this data item.
	 * 
	 * @return the first log time for this data item
	 */
	public Date getFirstTime() {
		return entries.get(0).getTime();
	}
	
	/**
	 * Adds another entry to this data item.
	 * 
	 * @param entry  entry to add to this data item
	 */
	public void addEntry(ResultEntry entry) {
		entries.add(entry);
	}

	/**
	 * Gets the log level category for this data item.
	 * 
	 * @return the log level category for this data item.
	 */
	public LogLevelCategory getLevel() {
		return level;
	}

	/**
	 * @return The entry count.
	 */
	public int getCount() {
		return entries.size();
	}

	/**
	 * @return The entries.
	 */
	public ResultEntry[] getEntryArray() {
		return entries.toArray(new ResultEntry[entries.size()]);
	}

	/**
	 * 
	 * @return The first entry.
	 */
	public ResultEntry getFirstEntry() {
		if(entries.isEmpty()) {
			return null;
		}
		return entries.get(0);
	}
}
