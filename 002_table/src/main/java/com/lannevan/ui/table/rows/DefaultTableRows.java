/*
 * Keeps table rows in three structures at once: a list in arrival order, a container set ordered
 * by the current sort, and an index set of the rows the filter picks. Every mutator updates all
 * three under the object lock so they stay in step. Reads use the index set while the filter is
 * active and the container set otherwise, so counts, slices and lookups follow the filtered view.
 * Sorting goes through the container, which passes its comparator on to the index. Filtering
 * re-evaluates the arrival list.
 */
package com.lannevan.ui.table.rows;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.filter.FilterState;
import com.lannevan.ui.table.data.rows.RowStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.stream.Collectors;

public class DefaultTableRows implements RowStore {
	private final ModelAdapter adapter;
	/**
	 * Arrival order, which the sorted sets cannot keep; removeFirst, removeLast and setFilter work
	 * from this list.
	 */
	private final List<TableRow> rows = new ArrayList<>();
	private final RowIndex index;
	private final RowContainer container;

	public DefaultTableRows(final ModelAdapter adapter) {
		this.adapter = adapter;
		index = new RowIndex();
		container = new RowContainer(index, new RowSizer(adapter));
	}

	@Override
	public synchronized int size() {
		// The container and the list must hold the same rows; Guava's checkState throws
		// IllegalStateException when the counts differ.
		Preconditions.checkState(container.size() == rows.size());
		return rows.size();
	}


	/**
	 * Can be smaller than size() while a filter is active, because it counts the current set
	 * rather than the arrival list.
	 */
	public synchronized int visibleCount() {
		return currentRows().size();
	}

	public synchronized List<Date> dates() {
		return currentRows().stream().map(adapter::date).collect(Collectors.toList());
	}

	public synchronized List<String> names() {
		return currentRows().stream().map(adapter::text).collect(Collectors.toList());
	}

	public synchronized List<TableRow> rows() {
		return rowRange(0, visibleCount());
	}


	/**
	 * RowLists.slice clips windows that run past the end: with 10 rows, from 8 and count 5 yield
	 * rows 8 and 9.
	 */
	synchronized List<TableRow> rowRange(final int from, final int count) {
		return RowLists.slice(currentRows(), from, count);
	}

	@Override
	public synchronized TableRow getRow(final int index) {
		final List<TableRow> row = rowRange(index, 1);
		// An index outside the current set gives null instead of throwing.
		return row.isEmpty() ? null : row.get(0);
	}

	public synchronized List<Integer> positions() {
		// Scans the full container in sort order, even while a filter is active.
		return index.findHiddenIndices(container.getRows());
	}

	@Override
	public synchronized NavigableSet<TableRow> sortedRows() {
		// Read-only view of the live set, so later adds and removals show through it.
		return Collections.unmodifiableNavigableSet(currentRows());
	}

	@Override
	public synchronized int totalSize() {
		return container.estimatedSize();
	}

	@Override
	public synchronized int indexOf(final TableRow row) {
		final NavigableSet<TableRow> currentRows = currentRows();
		// headSet counts the rows that sort strictly before this one, which is its zero-based
		// position; the third row gives 2. The contains check makes absent rows return -1.
		return currentRows.contains(row) ? currentRows.headSet(row).size() : -1;
	}

	public synchronized boolean contains(final ResultEntry entry) {
		return find(entry).isPresent();
	}

	public synchronized Optional<TableRow> find(final ResultEntry entry) {
		for (final TableRow row : currentRows()) {
			// Compares by identity, not equals.
			if (row.entry() == entry) {
				return Optional.of(row);
			}
		}
		return Optional.empty();
	}

	private NavigableSet<TableRow> currentRows() {
		return index.isActive() ? index.getRows() : container.getRows();
	}

	public synchronized int append(final List<TableRow> rows) {
		// Throws if the first new row's position is not one past the last held row.
		RowLists.checkAppendable(this.rows, rows);
		return addAll(rows);
	}

	@Override
	public synchronized int addAll(final List<TableRow> rows) {
		ApplicationTrace.begin();
		// Only rows the container accepted reach the list and the index; rows that compare equal
		// to a held row are dropped.
		final Collection<TableRow> added = container.addAll(rows);
		this.rows.addAll(added);
		index.addAllFiltered(added);
		ApplicationTrace.end();
		// Returns the requested count, including any rows the container dropped.
		return rows.size();
	}

	public synchronized void prepend(final List<TableRow> rows) {
		RowLists.checkPrependable(this.rows, rows);
		addAllFirst(rows);
	}

	@Override
	public synchronized void addAllFirst(final List<TableRow> rows) {
		ApplicationTrace.begin();
		final Collection<TableRow> added = container.addAll(rows);
		// Goes to the front of the arrival list; the container still places it by its comparator.
		this.rows.addAll(0, added);
		index.addAllFiltered(added);
		ApplicationTrace.end();
	}

	public synchronized void removeFirst(final int count) {
		// Takes rows by arrival order, not by sort order.
		final List<TableRow> removed = RowLists.takeFirst(rows, count);
		container.removeAll(removed);
		index.removeAll(removed);
	}

	@Override
	public synchronized void removeLast(final int count) {
		final List<TableRow> removed = RowLists.takeLast(rows, count);
		container.removeAll(removed);
		index.removeAll(removed);
	}

	@Override
	public synchronized void removeRows(final List<TableRow> rows) {
		rows.forEach(row -> {
			// The list and the index are touched only when the container actually held the row.
			if (container.removeRow(row)) {
				this.rows.remove(row);
				index.remove(row);
			}
		});
	}

	public synchronized int removeHidden() {
		if (index.isFiltering()) {
			// Takes the rows whose hidden flag is false, removes them from all three structures
			// and returns their number; with no filter in effect nothing is removed.
			final List<TableRow> hiddenRows = index.visibleRows(container.getRows());
			container.removeAll(hiddenRows);
			rows.removeAll(hiddenRows);
			index.removeAll(hiddenRows);
			return hiddenRows.size();
		} else {
			return 0;
		}
	}

	@Override
	public synchronized void setSort(final SortSettings sort) {
		// Only the container is resorted here; it hands the new comparator to the index itself.
		container.setSort(sort);
	}

	public synchronized void setFilter(final FilterState filter) {
		index.update(filter, rows);
	}


	public synchronized void clear() {
		container.clear();
		rows.clear();
		index.clear();
	}
}
