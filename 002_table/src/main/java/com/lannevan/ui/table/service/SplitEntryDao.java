/*
 * Saves table rows as split entries and reads them back through the RetrospectiveColumn layout.
 * saveAll sends rows in ten-row insert batches, then writes the remaining rows one by one, and a
 * SplitEntryWriter binds each row. Writers fill the entries map that SplitEntryReader searches, so
 * readEntry can resolve only cache entries that this instance has saved.
 */
package com.lannevan.ui.table.service;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.result.ResultEntryLogLevelFactory;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.repository.SplitEntryRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

class SplitEntryDao implements SplitEntryRepository {

    static final int BATCH_SIZE = 10;



    /**
     * Values part for one row, with one piece per RetrospectiveColumn column; it is also the tail
     * of the single-row statement.
     */
    static final String SQL_UPDATE_TAIL;

    /**
     * SQL_UPDATE_TAIL repeated BATCH_SIZE times, so one insert carries ten rows.
     */
    static final String SQL_INSERT_TAIL;

    private static final int SQL_DUPLICATE_ERROR_CODE = 42102;

    private static final String[] SQL_PARTS;


    // Builds the statement parts: one row's values part, and that part repeated for a full batch
    static {
        SQL_PARTS = new String[] {"", ""};

        SQL_UPDATE_TAIL = RetrospectiveColumn.columns.stream().map(
                retrospectiveColumn -> "").collect(Collectors.joining(
                "", "", ""));

        SQL_INSERT_TAIL = IntStream.range(0, BATCH_SIZE).boxed().map(
                integer -> SplitEntryDao.SQL_UPDATE_TAIL).collect(Collectors.joining(
                ""));
    }

    /**
     * Keyed by cache key and shared by every writer and reader that this instance creates.
     */
    private final Map<String, CacheEntry> entries = new HashMap<>();

    private final ResultEntryLogLevelFactory resultEntryFactory = loadResultEntryFactory();

    /**
     * Resolved once, while the DAO is constructed, from the user preferences' default log-level
     * configuration, and then handed to every reader.
     */
    private ResultEntryLogLevelFactory loadResultEntryFactory() {
        return ((UserPreferencesController) ApplicationRegistry.get(UserPreferencesController.class)).getPreferences().

                getLogLevelConfigPreferences().getDefaultConfiguration();
    }

    @Override
    public void saveAll(Connection conn, String markerId, List<TableRow> rows) throws SQLException {
        // The insert and update statements share a prefix built around markerId and differ only in
        // their tail.
        String insertTail = SQL_PARTS[1] + markerId + SQL_PARTS[0];
        try (PreparedStatement insert = conn.prepareStatement(insertTail + SQL_INSERT_TAIL);
                PreparedStatement update = conn.prepareStatement(insertTail + SQL_UPDATE_TAIL)) {
            int batchSize = writeBatches(rows, insert);

            writeAll(rows, update, batchSize);
        } catch (SQLException e) {
            // A SQLException with the duplicate code ends the save quietly, and rows whose
            // statements had not yet run stay unwritten.
            if (SQL_DUPLICATE_ERROR_CODE != e.getErrorCode()) {
                throw e;
            }
        }
    }



    // Writes full batches while more than one batch of rows remains; returns the index of the first row not yet written
    private int writeBatches(List<TableRow> rows, PreparedStatement insert) throws SQLException {
        int i = 0;

        // The strict comparison leaves the last batch to writeAll even for exact multiples: 25
        // rows give two batches and return 20, 20 rows give one batch and return 10, and an empty
        // list returns 0.
        while (i < rows.size() - BATCH_SIZE) {
            int offset = 0;
            for (int rowCount = 0; rowCount < BATCH_SIZE; rowCount++) {
                writeRow(rows.get(i++), insert, offset);
                // Each row's binds start one column-count further on, so the rows in a batch don't
                // overlap.
                offset += RetrospectiveColumn.columns.size();
            }
            insert.executeUpdate();
        }
        return i;
    }

    private void writeAll(List<TableRow> rows, PreparedStatement update, int i) throws SQLException {
        for (; i < rows.size(); i++) {
            writeRow(rows.get(i), update, 0);
            update.executeUpdate();
        }
    }

    private void writeRow(TableRow row, PreparedStatement statement, int offset) throws SQLException {
        SplitEntryWriter writer = new SplitEntryWriter(entries, row, statement, offset);
        writer.write();
    }

    @Override
    public SplitEntry readEntry(ResultSet result) throws SQLException {
        SplitEntryReader reader = new SplitEntryReader(entries, resultEntryFactory, result);
        return reader.read();
    }
}
