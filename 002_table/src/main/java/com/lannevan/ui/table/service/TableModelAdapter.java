/*
 * Adapts SplitEntry results to the generic table model. It exposes the column names and database
 * types taken from RetrospectiveColumn, validates sort columns and decides whether sorting is
 * allowed, estimates each row's size, and hands row insertion and reading to one SplitEntryDao.
 * Tail mode and search type are mutable settings that together decide whether a column can be
 * sorted.
 */
package com.lannevan.ui.table.service;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TableModelAdapter implements ModelAdapter {

    private static final String MODEL_NAME = decode("");
    private static final String COLUMN_CHECK_MESSAGE = decode("");
    private static final String UNSORTABLE_COLUMN = decode("");

    /** Map of names to database column types. */
    private final Map<String, String> columnMap;

    /**
     * Is this a tail-mode model?
     */
    private boolean tailMode;

    /**
     * The search type.
     */
    private SearchType searchType;

    private final SplitEntryDao dataAccess;

    TableModelAdapter() {
        final Map<String, String> map = new LinkedHashMap<>();
        // A LinkedHashMap keeps the column creation order; a repeated name would keep its first
        // position but take the later type.
        RetrospectiveColumn.columns.stream().forEach(column -> map.put(column.getName(), column.getDbType()));
        this.columnMap = Collections.unmodifiableMap(map);
        this.dataAccess = new SplitEntryDao();
    }

    /** Unmasks a constant string that is stored XOR-masked. */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public String getName() {
        return MODEL_NAME;
    }

    @Override
    public Map<String, String> getColumns() {
        return this.columnMap;
    }

    @Override
    public void validateColumn(String sortColumn) {
        // A null sort column always passes. Any other name must be a key of the column map, or
        // IllegalStateException is thrown with that name added to the message.
        Preconditions.checkState(sortColumn == null || this.getColumns().containsKey(sortColumn),
                COLUMN_CHECK_MESSAGE + sortColumn);
    }

    @Override
    public boolean isSortable(String sortColumn) {
        // Sorting is refused when tail mode is on and the search type is TAIL, and it is always
        // refused for the column named by UNSORTABLE_COLUMN. With tail mode off, every other
        // column can be sorted whatever the search type.
        return (!tailMode || searchType != SearchType.TAIL) && !UNSORTABLE_COLUMN.equals(sortColumn);
    }

    @Override
    public boolean isTailMode() {
        return this.tailMode;
    }

    @Override
    public void setTailMode(boolean tailMode) {
        this.tailMode = tailMode;
    }

    @Override
    public SearchType getSearchType() {
        return searchType;
    }

    @Override
    public void setSearchType(SearchType type) {
        this.searchType = type;
    }

    @Override
    public int estimateSize(SplitEntry entry) {
        // Subject and message count as two bytes per char, and the text counts by its length
        // encoded in the platform default charset. For example, a 10-char subject, a 5-byte text
        // and a 3-char message give 20 + 5 + 6 = 31, and any null part counts as 0.
        final String subject = entry.getSubject();
        final byte[] body = entry.getText() == null ? null : entry.getText().getBytes();
        final String message = entry.getMessage();
        final int subjectSize = subject != null ? subject.length() * 2 : 0;
        final int bodySize = body != null ? body.length : 0;
        final int messageSize = message != null ? message.length() * 2 : 0;
        return subjectSize + bodySize + messageSize;
    }

    @Override
    public int getMessageLength(SplitEntry entry) {
        // Unlike estimateSize, this requires a non-null message.
        return entry.getMessage().length();
    }

    @Override
    public String getRowLabel(TableRow entry) {
        // Requires both the row's entry and that entry's source to be non-null.
        return entry.getEntry().getSource().getName();
    }

    @Override
    public Date getRowDate(TableRow entry) {
        return entry.getEntry().getTimestamp();
    }

    @Override
    public void insertRows(final Connection c, final String tableName, final List<TableRow> entries) throws SQLException {
        // Insertion and reading both go through the single SplitEntryDao created in the
        // constructor.
        dataAccess.saveAll(c, tableName, entries);
    }

    @Override
    public SplitEntry readEntry(ResultSet rs) throws SQLException {
        return dataAccess.readEntry(rs);
    }

}
