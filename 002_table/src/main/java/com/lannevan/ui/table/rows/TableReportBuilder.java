package com.lannevan.ui.table.rows;

import com.lannevan.ui.table.data.model.TableRow;

import java.util.Date;
import java.util.List;

/**
 * Builds {@link TableReport}s: row ids of a page (gaps and order) and the order of the shown timestamps.
 */
public final class TableReportBuilder {

	private TableReportBuilder() {
	}

	/** Counts the rows, the marked ones, the ids out of order and the ids missing between first and last. */
	public static TableReport fromRows(final List<TableRow> rows) {
		int marked = 0;
		int unordered = 0;
		int missing = 0;
		for (int i = 0; i < rows.size(); i++) {
			final TableRow row = rows.get(i);
			marked += row.isMarked() ? 1 : 0;
			if (i > 0) {
				final int step = row.getId() - rows.get(i - 1).getId();
				if (step <= 0) {
					unordered++;
				} else {
					missing += step - 1;
				}
			}
		}
		final StringBuilder text = new StringBuilder("Rows: ").append(rows.size());
		if (!rows.isEmpty()) {
			text.append("\nIds: ").append(rows.get(0).getId()).append(" - ").append(rows.get(rows.size() - 1).getId());
		}
		text.append("\nMarked: ").append(marked).append("\nOut of order: ").append(unordered).append("\nMissing ids: ").append(missing);
		return new TableReport(text.toString());
	}

	/** Reports the range of the timestamps (in seconds) read from the table rows and how many are out of order. */
	public static TableReport fromTimestamps(final List<Long> timestamps, final int rows) {
		int unordered = 0;
		for (int i = 1; i < timestamps.size(); i++) {
			if (timestamps.get(i) < timestamps.get(i - 1)) {
				unordered++;
			}
		}
		final StringBuilder text = new StringBuilder("Rows: ").append(rows).append("\nTimestamps: ").append(timestamps.size());
		if (!timestamps.isEmpty()) {
			text.append("\nFirst: ").append(new Date(timestamps.get(0) * 1000))
				.append("\nLast: ").append(new Date(timestamps.get(timestamps.size() - 1) * 1000));
		}
		text.append("\nOut of order: ").append(unordered);
		return new TableReport(text.toString());
	}
}
