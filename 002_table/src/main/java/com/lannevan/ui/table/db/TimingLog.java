/*
 * Measures the elapsed and cumulative milliseconds of list loads and index loads and writes them
 * as tab-separated lines. Every public method returns at once, because debugEnabled is a false
 * constant. With the flag set, reset marks the list start and onListLoaded writes the row count,
 * elapsed time and running total to timingWriter. onIndexLoaded writes the same three columns for
 * an offset count to indexWriter. IOExceptions are printed, not rethrown, so timing never
 * interrupts a load.
 */
package com.lannevan.ui.table.db;

import com.lannevan.ui.table.data.model.TableRow;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

class TimingLog {
	/**
	 * A compile-time false constant; each public method tests it first, so no writer or clock is
	 * touched.
	 */
	private static final boolean debugEnabled = false;
	private static final String header;
	private final BufferedWriter indexWriter;
	private final BufferedWriter timingWriter;
	private long indexStartMillis;
	private long listStartMillis;
	/**
	 * Running totals only grow; each logged line shows the latest elapsed time and the total after
	 * it has been added.
	 */
	private long totalIndexMillis = 0;
	private long totalListMillis = 0;

	static {
		// Single-string form of the per-position XOR pass used by this package's tables, here with
		// its own five key values.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		int end = length;
		char[] source = chars;
		int phase;
		if (length == 1) {
			phase = 0;
		}
		else {
			phase = 1;
		}
		while (true) {
			if (phase == 0) {
				char[] buffer = source;
				int index = pos;
				while (true) {
					char c = buffer[index];
					int key;
					switch (pos % 5) {
						case 0:
							key = 109;
							break;
						case 1:
							key = 19;
							break;
						case 2:
							key = 68;
							break;
						case 3:
							key = 3;
							break;
						default:
							key = 48;
							break;
					}
					buffer[index] = (char) (c ^ key);
					pos++;
					if (end != 0) {
						break;
					}
					buffer = source;
					index = end;
				}
				phase = 1;
				continue;
			}
			if (end <= pos) {
				header = new String(source).intern();
				break;
			}
			phase = 0;
		}
	}

	TimingLog() {
		timingWriter = null;
		indexWriter = null;
	}

	void reset() {
		if (!debugEnabled) return;
		markListStart();
	}

	void onListLoaded(List<TableRow> rows) {
		if (!debugEnabled) return;
		try {
			logListLoad(rows);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	void close() {
		// Also returns when no timing writer exists, so close is harmless to call.
		if (!debugEnabled || timingWriter == null) return;
		try {
			timingWriter.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	void onIndexLoaded(int offsetCount) {
		if (!debugEnabled) return;
		try {
			logIndexLoad(offsetCount);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the reference time that logListLoad subtracts from the current time.
	 */
	private void markListStart() {
		listStartMillis = System.currentTimeMillis();
	}

	/**
	 * Example: with listStartMillis 1000, a current time of 1250 and a prior total of 400, the
	 * line reads rows, 250 and 650, separated by tabs. Flushing after each line keeps the file up
	 * to date.
	 */
	private void logListLoad(List<TableRow> rows) throws IOException {
		long elapsed = System.currentTimeMillis() - listStartMillis;
		totalListMillis += elapsed;
		timingWriter.write(Integer.toString(rows.size()));
		timingWriter.write("\t");
		timingWriter.write(Long.toString(elapsed));
		timingWriter.write("\t");
		timingWriter.write(Long.toString(totalListMillis));
		timingWriter.write("\n");
		timingWriter.flush();
	}

	private void startIndexTimer() throws IOException {
		if (totalIndexMillis == 0) {
			timingWriter.write(header);
			timingWriter.flush();
		}
		indexStartMillis = System.currentTimeMillis();
	}

	/**
	 * Same three-column layout as logListLoad, but it uses the offset count and measures from
	 * indexStartMillis with its own running total.
	 */
	private void logIndexLoad(int offsetCount) throws IOException {
		long elapsed = System.currentTimeMillis() - indexStartMillis;
		totalIndexMillis += elapsed;
		indexWriter.write(Integer.toString(offsetCount));
		indexWriter.write("\t");
		indexWriter.write(Long.toString(elapsed));
		indexWriter.write("\t");
		indexWriter.write(Long.toString(totalIndexMillis));
		indexWriter.write("\n");
		indexWriter.flush();
	}
}
