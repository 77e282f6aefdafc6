/*
 * Tracks the current FilterState and a sorted set of rows picked by it. While filtering, each
 * row's hidden flag is set to whether the filter accepts its entry, and rows whose flag becomes
 * true join the set. Dropping the filter empties the set and clears every flag. DefaultTableRows
 * passes it the same additions and removals it gives the container.
 */
package com.lannevan.ui.table.rows;

import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.filter.FilterState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

class RowIndex {
	private FilterState filter;
	private NavigableSet<TableRow> rows;

	RowIndex() {
		rows = new TreeSet<>(ComparatorFactory.defaultComparator());
		filter = FilterState.empty();
	}

	boolean isActive() {
		return filter.isActive();
	}

	NavigableSet<TableRow> getRows() {
		return rows;
	}

	List<TableRow> visibleRows(final Collection<TableRow> allRows) {
		return allRows.stream().filter(row -> !row.isHidden()).collect(Collectors.toList());
	}

	List<Integer> findHiddenIndices(final Collection<TableRow> allRows) {
		// A filter that matches nothing short-cuts to an empty list without scanning.
		if (filter.matchesNothing()) {
			return Collections.emptyList();
		} else {
			final List<Integer> result = new ArrayList<>();
			int index = 0;
			for (final TableRow row : allRows) {
				if (row.isHidden()) {
					// Indices follow the collection's iteration order; hidden rows at places 1 and
					// 4 give [1, 4].
					result.add(index);
				}
				index++;
			}
			return result;
		}
	}

	void remove(final TableRow row) {
		rows.remove(row);
	}

	void removeAll(final Collection<TableRow> removed) {
		rows.removeAll(removed);
	}

	void clear() {
		rows.clear();
	}

	void update(final FilterState filter, final Collection<TableRow> allRows) {
		final FilterState oldFilter = this.filter;
		this.filter = filter;
		// A filtering state rebuilds the set from every row. Otherwise cleanup runs only when the
		// old filter was filtering, so moving between two non-filtering states leaves the flags as
		// they are.
		if (filter.isFiltering()) {
			refilter(allRows);
		} else {
			if (oldFilter.isFiltering()) {
				this.rows.clear();
				unmarkAll(allRows);
			}
		}

	}

	private void refilter(final Collection<TableRow> allRows) {
		if (isFiltering()) {
			rows.clear();
			addAllFiltered(allRows);
		}
	}

	void addAllFiltered(final Collection<TableRow> added) {
		if (isFiltering()) {
			for (final TableRow row : added) {
				// The flag takes the accepts result, and only rows whose flag became true enter
				// the set.
				row.setHidden(filter.accepts(row.entry()));
				if (row.isHidden()) {
					rows.add(row);
				}
			}
		}
	}

	boolean isFiltering() {
		return filter.isFiltering();
	}

	private void unmarkAll(final Collection<TableRow> allRows) {
		allRows.forEach(row -> {
			row.setHidden(false);
		});
	}

	void setComparator(final Comparator<TableRow> comparator) {
		// A TreeSet's comparator is fixed when it is created, so the set is rebuilt to reorder it.
		final NavigableSet<TableRow> newRows = new TreeSet<>(comparator);
		newRows.addAll(rows);
		rows = newRows;
	}
}
