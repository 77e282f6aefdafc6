/*
 * Each constant holds the SQL type text for a column definition and the JDBC type code for null
 * binds. bind sends null values to setNull and all others to the constant's set. extract, and read
 * through it, turn SQL NULL back into Java null.
 */
package com.lannevan.ui.table.service;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Type of a retrospective table column: its H2 SQL type and how a value is bound to a statement
 * and read from a result set. A type-safe enum, as Java enums cannot be generic.
 */
abstract class RetrospectiveColumnType<T> implements NamedColumnCodec<T> {

    static final RetrospectiveColumnType<Long> LONG = new RetrospectiveColumnType<Long>("BIGINT", Types.BIGINT) {
        @Override
        void set(PreparedStatement statement, int idx, Long value) throws SQLException {
            statement.setLong(idx, value);
        }

        @Override
        public Long extract(ResultSet resultSet, String columnName) throws SQLException {
            final long value = resultSet.getLong(columnName);
            // getLong returns 0 for SQL NULL, so wasNull tells a stored zero from a missing value.
            return resultSet.wasNull() ? null : value;
        }
    };

    static final RetrospectiveColumnType<Date> DATE = new RetrospectiveColumnType<Date>("TIMESTAMP", Types.TIMESTAMP) {
        @Override
        void set(PreparedStatement statement, int idx, Date value) throws SQLException {
            // Only the epoch milliseconds of the date are bound, as a Timestamp.
            statement.setTimestamp(idx, new Timestamp(value.getTime()));
        }

        @Override
        public Date extract(ResultSet resultSet, String columnName) throws SQLException {
            final Timestamp timestamp = resultSet.getTimestamp(columnName);
            // Gives a plain Date with the timestamp's milliseconds, or null for SQL NULL.
            return timestamp == null ? null : new Date(timestamp.getTime());
        }
    };

    static final RetrospectiveColumnType<String> STRING = new StringType("VARCHAR", Types.VARCHAR);

    /**
     * Uses StringType like STRING; only the SQL and JDBC type differ, so the text is stored in a
     * CLOB column.
     */
    static final RetrospectiveColumnType<String> TEXT = new StringType("CLOB", Types.CLOB);

    static final RetrospectiveColumnType<Integer> INTEGER = new RetrospectiveColumnType<Integer>("INT", Types.INTEGER) {
        @Override
        void set(PreparedStatement statement, int idx, Integer value) throws SQLException {
            statement.setInt(idx, value);
        }

        @Override
        public Integer extract(ResultSet resultSet, String columnName) throws SQLException {
            final int value = resultSet.getInt(columnName);
            // As with LONG, getInt returns 0 for NULL, so wasNull decides.
            return resultSet.wasNull() ? null : value;
        }
    };

    /** The SQL type of the column. */
    final String sqlType;

    /**
     * JDBC type code passed to setNull when bind is given null.
     */
    private final int jdbcType;

    private RetrospectiveColumnType(String sqlType, int jdbcType) {
        this.sqlType = sqlType;
        this.jdbcType = jdbcType;
    }

    abstract void set(PreparedStatement statement, int idx, T value) throws SQLException;

    @Override
    public void bind(PreparedStatement statement, int idx, T value) throws SQLException {
        // Because null is handled here, set never sees null, which matters since LONG and INTEGER
        // unbox the value.
        if (value == null) {
            statement.setNull(idx, jdbcType);
        } else {
            set(statement, idx, value);
        }
    }

    /**
     * Package-private name for extract.
     */
    T read(ResultSet resultSet, String columnName) throws SQLException {
        return extract(resultSet, columnName);
    }

    /**
     * getString already returns null for SQL NULL, so no wasNull check is needed.
     */
    private static final class StringType extends RetrospectiveColumnType<String> {

        private StringType(String sqlType, int jdbcType) {
            super(sqlType, jdbcType);
        }

        @Override
        void set(PreparedStatement statement, int idx, String value) throws SQLException {
            statement.setString(idx, value);
        }

        @Override
        public String extract(ResultSet resultSet, String columnName) throws SQLException {
            return resultSet.getString(columnName);
        }
    }
}
