/*
 * Static helpers that cut a positional window out of a sorted set, take rows off either end of a
 * list, and check that new rows continue the position sequence. slice walks the set from whichever
 * end is nearer the window, since a set offers no indexed access.
 */
package com.lannevan.ui.table.rows;

import com.lannevan.ui.table.data.model.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NavigableSet;

/**
 * Helper methods for dealing with lists of {@link TableRow}.
 */
class RowLists {
	private static final String[] MESSAGES = {decode(""), decode("")};

	private RowLists() {
	}

	// Message texts are stored XOR-masked and unmasked once on class load.
	private static String decode(final String masked) {
		final int[] key = {18, 60, 95, 59, 12};
		final char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	static List<TableRow> slice(final NavigableSet<TableRow> rows, final int from, final int count) {
		final List<TableRow> result;
		// from equal to size passes this test, but clampEnd then gives last = from - 1, so the
		// walk collects nothing.
		if (count <= 0 || from > rows.size()) {
			result = Collections.emptyList();
		} else {
			final int start = Math.max(from, 0);
			// Inclusive end index: with 10 rows, from 8 and count 5, to is 2 and last is 9.
			final int last = clampEnd(start, count, rows);
			if (fitsRange(rows.size(), start, last)) {
				result = forwardRange(rows, start, last);
			} else {
				result = backwardRange(rows, start, last);
			}
		}
		return result;
	}

	private static int clampEnd(final int from, final int count, final NavigableSet<TableRow> rows) {
		final int to;
		if (from + count > rows.size()) {
			to = rows.size() - from;
		} else {
			to = count;
		}
		return from + to - 1;
	}

	private static boolean fitsRange(final int total, final int start, final int last) {
		// Compares the rows after the window with the rows before it. With total 10, start 2 and
		// last 3, 3 <= 7 walks forward; with start 7 and last 8, 8 <= 2 fails and the walk goes
		// backward.
		final int halfSize = total - last;
		return start + 1 <= halfSize;
	}

	private static List<TableRow> forwardRange(final NavigableSet<TableRow> rows, final int from, final int last) {
		final List<TableRow> result = new ArrayList<>();
		int index = -1;
		for (final TableRow row : rows) {
			index++;
			if (index > last) {
				break;
			}
			if (index >= from) {
				result.add(row);
			}
		}
		return result;
	}

	private static List<TableRow> backwardRange(final NavigableSet<TableRow> rows, final int from, final int last) {
		final List<TableRow> result = new ArrayList<>();
		final Iterator<TableRow> descendingIterator = rows.descendingIterator();
		for (int index = rows.size(); descendingIterator.hasNext(); ) {
			final TableRow row = descendingIterator.next();
			index--;
			if (index < from) {
				break;
			}
			if (index <= last) {
				// Inserting at the front keeps ascending order while walking from the end.
				result.add(0, row);
			}
		}
		return result;
	}

	static List<TableRow> takeFirst(final List<TableRow> rows, int max) {
		final List<TableRow> taken = new ArrayList<>();
		// Stops after max rows or when the list runs out, removing through the iterator so the
		// list shrinks in place; max of zero or less takes nothing.
		for (final Iterator<TableRow> it = rows.listIterator(); max > 0; max--) {
			if (it.hasNext()) {
				taken.add(it.next());
				it.remove();
			} else {
				break;
			}
		}
		return taken;
	}

	static List<TableRow> takeLast(final List<TableRow> rows, int max) {
		final List<TableRow> taken = new ArrayList<>();
		for (final ListIterator<TableRow> it = rows.listIterator(rows.size()); max > 0; max--) {
			if (it.hasPrevious()) {
				// The result is in reverse order, with the former last row first.
				taken.add(it.previous());
				it.remove();
			} else {
				break;
			}
		}
		return taken;
	}

	static void checkAppendable(final List<TableRow> rows, final List<TableRow> added) {
		if (!rows.isEmpty() && !added.isEmpty()) {
			// Positions must be consecutive: if the last held row is 41, the first added must be
			// 42. The check is skipped when either list is empty.
			if (added.get(0).position() != rows.get(rows.size() - 1).position() + 1) {
				throw new IllegalStateException(MESSAGES[1]);
			}
		}
	}

	static void checkPrependable(final List<TableRow> rows, final List<TableRow> added) {
		if (!rows.isEmpty() && !added.isEmpty()) {
			// The last new row must sit one position before the first held row.
			if (added.get(added.size() - 1).position() != rows.get(0).position() - 1) {
				throw new IllegalStateException(MESSAGES[0]);
			}
		}
	}
}
