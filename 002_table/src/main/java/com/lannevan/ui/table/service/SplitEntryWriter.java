/*
 * Binds one table row's split entry to a prepared statement at a given starting index, one
 * RetrospectiveColumn per field. It then records the entry's cache entry in the shared map so that
 * a later read can restore it. The DAO builds a writer per row and uses it once; the writer
 * executes nothing itself and leaves executeUpdate to the DAO.
 */
package com.lannevan.ui.table.service;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.TableRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

class SplitEntryWriter {

    private final Map<String, CacheEntry> entries;

    private final TableRow row;

    private final SplitEntry splitEntry;

    private final PreparedStatement statement;

    private final int index;

    SplitEntryWriter(Map<String, CacheEntry> entries, TableRow row, PreparedStatement statement, int index) {
        this.entries = entries;
        this.row = row;
        // Captured once here, so every bind in write reads the same entry.
        this.splitEntry = row.getSplitEntry();
        this.statement = statement;
        this.index = index;
    }

    void write() throws SQLException {
        setColumn(RetrospectiveColumn.longColumn0, (long) row.getId());
        setColumn(RetrospectiveColumn.dateColumn, splitEntry.getDate());
        setColumn(RetrospectiveColumn.stringColumn1, splitEntry.getDescription());
        setColumn(RetrospectiveColumn.intColumn1, splitEntry.getLogLevel().getCode());
        // Bound to a constant rather than taken from the entry.
        setColumn(RetrospectiveColumn.stringColumn2, "");
        setColumn(RetrospectiveColumn.stringColumn3, splitEntry.getLoggerCategory());
        // Lowercased before storage, so the reader gets the uuid in lowercase when it builds its
        // lookup key.
        setColumn(RetrospectiveColumn.stringColumn4, splitEntry.getCacheEntry().getSource().getUuid().toLowerCase());

        setColumn(RetrospectiveColumn.stringColumn6, splitEntry.getCacheEntry().getEntryKey());
        setColumn(RetrospectiveColumn.stringColumn5, splitEntry.getCacheEntry().getDataSource().getDescription());

        setColumn(RetrospectiveColumn.longColumn1, splitEntry.getInterval().getStart());
        setColumn(RetrospectiveColumn.longColumn2, splitEntry.getInterval().getFinish());
        setColumn(RetrospectiveColumn.longColumn3, splitEntry.getId());
        setColumn(RetrospectiveColumn.longColumn4, splitEntry.getSize());

        setColumn(RetrospectiveColumn.intColumn2, splitEntry.getGroupCount());
        // Runs after all binds, so a bind that throws leaves the map unchanged.
        cacheEntry();
    }

    private <T> void setColumn(RetrospectiveColumn<T> dateColumn, T value) throws SQLException {
        dateColumn.bind(statement, index, value);
    }

    private void cacheEntry() {
        entries.put(splitEntry.getCacheEntry().getCacheKey(), splitEntry.getCacheEntry());
    }
}
