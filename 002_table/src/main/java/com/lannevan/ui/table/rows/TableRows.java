/*
 * Declares a row store that keeps counts, filtered views and lookups over its rows. It takes bulk
 * adds at either end, removes rows from the ends, by list or when hidden, and applies sort and
 * filter changes.
 */
package com.lannevan.ui.table.rows;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.filter.FilterState;

import java.util.Date;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;

public interface TableRows {
	int size();
	int visibleCount();
	List<Date> dates();
	List<String> names();
	List<TableRow> rows();
	List<Integer> positions();
	NavigableSet<TableRow> sortedRows();
	int totalSize();
	int indexOf(TableRow row);
	boolean contains(ResultEntry entry);
	Optional<TableRow> find(ResultEntry entry);
	int append(List<TableRow> rows);
	int addAll(List<TableRow> rows);
	void prepend(List<TableRow> rows);
	void addAllFirst(List<TableRow> rows);
	void removeFirst(int count);
	void removeLast(int count);
	void removeRows(List<TableRow> rows);
	int removeHidden();
	void setSort(SortSettings sort);
	void setFilter(FilterState filter);
	void clear();
}
