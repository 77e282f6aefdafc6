package com.lannevan.ui.table.data.rows;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.rows.TableRows;

import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.function.Function;

/**
 * Rows of a model held in memory: the loaded page, sorted and filtered. The names the table model
 * uses are mapped onto {@link TableRows}.
 */
public interface RowStore extends TableRows {

    /** Row at the index of the sorted, visible rows, or null. */
    TableRow getRow(int index);

    /** Rows held. */
    default int getPageSize() {
        return size();
    }

    default int getWindowSize() {
        return size();
    }

    default int getRowCount() {
        return size();
    }

    /** Rows visible under the filter. */
    default int getTotalCount() {
        return visibleCount();
    }

    /** Estimated bytes held. */
    default int storedCount() {
        return totalSize();
    }

    default List<TableRow> snapshot() {
        return rows();
    }

    default NavigableSet<TableRow> getRows() {
        return sortedRows();
    }

    default List<Integer> getVisibleIndices() {
        return positions();
    }

    default Optional<TableRow> findByEntry(final ResultEntry entry) {
        return find(entry);
    }

    default void insert(final List<TableRow> rows) {
        addAll(rows);
    }

    default void remove(final List<TableRow> rows) {
        removeRows(rows);
    }

    default void dispose() {
        clear();
    }

    /**
     * Binary search over the visible rows: the matcher compares the row at an index with the one
     * sought (negative: sought row is further down). Returns the index found, else initialVal.
     */
    default int findIndex(final Function<Integer, Integer> matcher, final int initialVal) {
        int low = 0;
        int high = visibleCount() - 1;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final int cmp = matcher.apply(mid);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return initialVal;
    }
}
