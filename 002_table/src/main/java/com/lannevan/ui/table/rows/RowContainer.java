/*
 * Holds the rows in a TreeSet ordered by the current sort and keeps a running byte total from
 * RowSizer as rows come and go. A sort change rebuilds the set and gives the same comparator to
 * the shared RowIndex so both sets order alike.
 */
package com.lannevan.ui.table.rows;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

class RowContainer {
	private static final Logger log = Logger.getLogger(RowContainer.class);
	private static final String[] MESSAGES = {decode(""), decode(""), decode("")};
	/**
	 * Not final because setSort swaps in a rebuilt set.
	 */
	private NavigableSet<TableRow> rows;
	private final RowSizer sizer;
	private final RowIndex index;
	/**
	 * Sum of RowSizer.sizeOf over added rows, minus removed ones. estimatedSize adds 4 per held
	 * row: two rows of 10 entry bytes give 16 + 16 = 32, plus 8, for 40.
	 */
	private int totalSize;

	RowContainer(final RowIndex index, final RowSizer sizer) {
		this.index = index;
		this.sizer = sizer;
		rows = newSortedSet(SortSettings.defaults());
	}

	// Message texts are stored XOR-masked and unmasked once on class load.
	private static String decode(final String masked) {
		final int[] key = {48, 7, 11, 56, 61};
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	int size() {
		return rows.size();
	}

	NavigableSet<TableRow> getRows() {
		return rows;
	}

	int estimatedSize() {
		return totalSize + RowSizer.estimateSize(rows);
	}

	Collection<TableRow> addAll(final Collection<TableRow> rows) {
		ApplicationTrace.begin();
		final List<TableRow> added = new ArrayList<>();
		for (final TableRow row : rows) {
			// TreeSet.add returns false when the comparator finds an equal row already held. That
			// row is logged at fatal level with its position and a new exception for the stack
			// trace, and it is not returned.
			if (this.rows.add(row)) {
				added.add(row);
			} else {
				log.fatal(MESSAGES[1] + row.position() + MESSAGES[0], new RuntimeException());
			}
			totalSize += sizer.sizeOf(row);
		}
		ApplicationTrace.end();
		return added;
	}

	void clear() {
		rows.clear();
		totalSize = 0;
	}

	boolean removeRow(final TableRow row) {
		final boolean removed = rows.remove(row);
		if (removed) {
			totalSize -= sizer.sizeOf(row);
		}
		return removed;
	}


	void removeAll(final Collection<TableRow> tableRows) {
		rows.removeAll(tableRows);
		for (final TableRow row : tableRows) {
			totalSize -= sizer.sizeOf(row);
		}
	}

	void setSort(final SortSettings sort) {
		ApplicationTrace.begin();
		final NavigableSet<TableRow> newRows = newSortedSet(sort);
		// Copying into the new set re-sorts it; rows the new comparator treats as equal collapse
		// into one.
		newRows.addAll(rows);
		this.rows = newRows;
		index.setComparator(ComparatorFactory.comparatorFor(sort));
		ApplicationTrace.end();
	}

	private NavigableSet<TableRow> newSortedSet(SortSettings sort) {
		// A sort without a column falls back to the column named by MESSAGES[2] before the
		// comparator is built.
		if (sort.column() == null) {
			sort = sort.withColumn(MESSAGES[2]);
		}
		return new TreeSet<>(ComparatorFactory.comparatorFor(sort));
	}
}
