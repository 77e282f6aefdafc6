package com.lannevan.ui.table.data.model.adapter;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.TableRow;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Describes how the rows of a model are stored: the column map and key column of its table, the
 * size, label and date of a row, and the SQL insert and read of its entries.
 */
public interface ModelAdapter {

    enum SearchType {
        SEARCH, TAIL
    }

    /** Name of the key column. */
    String getName();

    /** Column names mapped to their SQL types. */
    Map<String, String> getColumns();

    void validateColumn(String sortColumn);

    boolean isSortable(String sortColumn);

    boolean isTailMode();

    void setTailMode(boolean tailMode);

    SearchType getSearchType();

    void setSearchType(SearchType type);

    int estimateSize(SplitEntry entry);

    int getMessageLength(SplitEntry entry);

    String getRowLabel(TableRow row);

    Date getRowDate(TableRow row);

    void insertRows(Connection connection, String tableName, List<TableRow> rows) throws SQLException;

    SplitEntry readEntry(ResultSet resultSet) throws SQLException;

    /* Names the callers use for the members above. */

    default String getKeyColumn() {
        return getName();
    }

    default String getKeyName() {
        return getName();
    }

    default Map<String, String> getNameMap() {
        return getColumns();
    }

    default int byteSize(final SplitEntry entry) {
        return estimateSize(entry);
    }

    default int measureRow(final SplitEntry entry) {
        return estimateSize(entry);
    }

    default String text(final TableRow row) {
        return getRowLabel(row);
    }

    default Date date(final TableRow row) {
        return getRowDate(row);
    }

    /** The search term of a model is its sort column, so it must be a known column. */
    default void setSearchTerm(final String term) {
        validateColumn(term);
    }

    default void setRefreshed(final boolean refreshed) {
        setTailMode(refreshed);
    }

    default void setLoading(final boolean loading) {
        setTailMode(loading);
    }

    default boolean isCancelled() {
        return isTailMode();
    }
}
