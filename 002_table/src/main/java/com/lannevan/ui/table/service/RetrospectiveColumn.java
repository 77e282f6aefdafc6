/*
 * Defines the fixed set of typed table columns, each pairing a name with a type handler and a
 * 1-based parameter position given out in creation order. The static block builds every column
 * through create, which assigns increasing ordinals and records each column in a shared list that
 * is then exposed read-only as columns. bind writes a value at the caller's base offset plus the
 * column's position, and extract reads a value by column name.
 */
package com.lannevan.ui.table.service;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A typed column of the retrospective table.
 */
class RetrospectiveColumn<T> implements ColumnCodec<T> {
    /** The name of the column. */
    private final String columnName;

    /** The offset added to the statement parameter index. */
    private final int columnOffset;

    /** The type handler of the column. */
    private final RetrospectiveColumnType<T> columnType;

    /**
     * Each column is assigned once in the static block, and its place there fixes its ordinal, so
     * reordering the create calls shifts the bind position of every later column.
     */
    static final RetrospectiveColumn<Long> longColumn0;

    static final RetrospectiveColumn<Date> dateColumn;

    static final RetrospectiveColumn<String> stringColumn1;
    static final RetrospectiveColumn<Integer> intColumn1;
    static final RetrospectiveColumn<String> stringColumn2;
    static final RetrospectiveColumn<String> stringColumn3;
    static final RetrospectiveColumn<String> stringColumn4;
    static final RetrospectiveColumn<String> stringColumn5;
    static final RetrospectiveColumn<String> stringColumn6;

    static final RetrospectiveColumn<Long> longColumn1;
    static final RetrospectiveColumn<Long> longColumn2;
    static final RetrospectiveColumn<Long> longColumn3;
    static final RetrospectiveColumn<Long> longColumn4;

    static final RetrospectiveColumn<Integer> intColumn2;

    /** All columns in creation order. */
    static final List<RetrospectiveColumn<?>> columns;

    /**
     * Holds the registry and the counter while the static block runs; nextOrdinal starts at 1, so
     * the first column created binds at offset + 1.
     */
    private static class InitHelper {
        private static final List<RetrospectiveColumn<?>> COLUMNS = new ArrayList<>();
        private static int nextOrdinal = 1;
    }

    private RetrospectiveColumn(String name, int offset, RetrospectiveColumnType<T> type) {
        this.columnName = name;
        this.columnOffset = offset;
        this.columnType = type;
    }

    /**
     * Uses the current ordinal and then increments it: longColumn0 gets 1, dateColumn 2, and so on
     * up to intColumn2, the fourteenth, which gets 14.
     */
    private static <T> RetrospectiveColumn<T> create(String columnName, RetrospectiveColumnType<T> type) {
        final RetrospectiveColumn<T> column = new RetrospectiveColumn<>(
                columnName,
                InitHelper.nextOrdinal++,
                type);
        InitHelper.COLUMNS.add(column);
        return column;
    }

    /** Unmasks a constant string that is stored XOR-masked. */
    private static String decode(String masked) {
        // Uses the same per-index XOR scheme as the other classes in this package, with its own
        // five masks.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        longColumn0 = create(decode(""), RetrospectiveColumnType.LONG);
        dateColumn = create(decode(""), RetrospectiveColumnType.DATE);
        stringColumn1 = create(decode(""), RetrospectiveColumnType.STRING);

        intColumn1 = create(decode(""), RetrospectiveColumnType.INTEGER);

        stringColumn2 = create(decode(""), RetrospectiveColumnType.STRING);

        stringColumn3 = create(decode(""), RetrospectiveColumnType.STRING);

        // This String column uses the TEXT handler rather than STRING, so its database type and
        // binding differ from those of the other String columns.
        stringColumn4 = create(decode(""), RetrospectiveColumnType.TEXT);

        stringColumn5 = create(decode(""), RetrospectiveColumnType.STRING);

        stringColumn6 = create(decode(""), RetrospectiveColumnType.STRING);

        longColumn1 = create(decode(""), RetrospectiveColumnType.LONG);
        longColumn2 = create(decode(""), RetrospectiveColumnType.LONG);
        longColumn3 = create(decode(""), RetrospectiveColumnType.LONG);

        longColumn4 = create(decode(""), RetrospectiveColumnType.LONG);

        intColumn2 = create(decode(""), RetrospectiveColumnType.INTEGER);

        // The registry is wrapped as a read-only view once all 14 columns exist; unmodifiableList
        // wraps the helper's list instead of copying it.
        columns = Collections.unmodifiableList(InitHelper.COLUMNS);
    }

    @Override
    public void bind(PreparedStatement ps, int offset, T value) throws SQLException {
        // The position is the base offset plus the column's ordinal. With a base of 0, dateColumn
        // (ordinal 2) binds at parameter 2; with a base of 14, it binds at 16.
        columnType.bind(ps, offset + columnOffset, value);
    }

    @Override
    public T extract(ResultSet rsSet) throws SQLException {
        // Reads by column label rather than by position, so the order of the select list does not
        // matter.
        return columnType.read(rsSet, columnName);
    }

    String getName() {
        return columnName;
    }

    String getDbType() {
        // Gives the handler's sqlType, which TableModelAdapter uses to build its name-to-type map.
        return columnType.sqlType;
    }
}
