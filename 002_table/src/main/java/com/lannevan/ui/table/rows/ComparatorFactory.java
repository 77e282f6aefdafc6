package com.lannevan.ui.table.rows;

import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.Comparator;

/**
 * Orders the rows held in memory. The rows of a window arrive in the order of the store's query; in memory they
 * keep their order of arrival (their ids), turned around for a descending sort.
 */
final class ComparatorFactory {

	private ComparatorFactory() {
	}

	static Comparator<TableRow> defaultComparator() {
		return Comparator.comparingInt(TableRow::getId);
	}

	static Comparator<TableRow> comparatorFor(final SortSettings sort) {
		return sort.getDirection() ? defaultComparator() : defaultComparator().reversed();
	}
}
