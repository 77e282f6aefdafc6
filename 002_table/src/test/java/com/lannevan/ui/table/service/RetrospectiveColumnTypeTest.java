/*
 * Tests the five column types by a round trip through a database taken from `ConnectionPool`.
 * `roundTrip` creates a table R whose columns C1..C5 use each type's SQL type. It binds the given
 * values in `TYPES` order to one insert, reads the single row back by column name through each
 * type's `read`, and returns the values in the same order. Each call uses a new database name,
 * because CREATE TABLE R would fail on a database that already holds R. The tests cover plain
 * values, a date keeping its milliseconds, and SQL NULL in every column.
 */
package com.lannevan.ui.table.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannevan.ui.table.data.db.pool.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.Test;

public class RetrospectiveColumnTypeTest {

    /**
     * The order fixes both the column order C1..C5 and the parameter order; values passed to
     * `roundTrip` must follow it.
     */
    private static final RetrospectiveColumnType<?>[] TYPES = {
        RetrospectiveColumnType.LONG, RetrospectiveColumnType.DATE, RetrospectiveColumnType.STRING,
        RetrospectiveColumnType.TEXT, RetrospectiveColumnType.INTEGER };

    /**
     * The cast to T is unchecked, so a value of the wrong class passes here and could only fail
     * inside the type's `bind`.
     */
    @SuppressWarnings("unchecked")
    private static <T> void bind(PreparedStatement ps, int idx, Object value) throws Exception {
        ((RetrospectiveColumnType<T>) TYPES[idx - 1]).bind(ps, idx, (T) value);
    }

    /**
     * Takes at most five values. Passing fewer leaves insert parameters unbound, and JDBC drivers
     * reject that when the update runs.
     */
    private static Object[] roundTrip(String db, Object... values) throws Exception {
        try (Connection c = new ConnectionPool(db).getConnection(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE R (C1 " + TYPES[0].sqlType + ", C2 " + TYPES[1].sqlType + ", C3 "
                    + TYPES[2].sqlType + ", C4 " + TYPES[3].sqlType + ", C5 " + TYPES[4].sqlType + ")");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO R VALUES (?, ?, ?, ?, ?)")) {
                for (int i = 1; i <= values.length; i++) {
                    bind(ps, i, values[i - 1]);
                }
                ps.executeUpdate();
            }
            try (ResultSet rs = st.executeQuery("SELECT * FROM R")) {
                // The table holds the one inserted row, so the result of `next` is not checked.
                rs.next();
                Object[] read = new Object[values.length];
                for (int i = 0; i < read.length; i++) {
                    read[i] = TYPES[i].read(rs, "C" + (i + 1));
                }
                return read;
            }
        }
    }

    @Test
    public void valuesAreWrittenAndReadThroughH2() throws Exception {
        // The last three digits give 123 ms; `Date.equals` compares milliseconds, so a date stored
        // at whole seconds would fail.
        Date date = new Date(1700000000123L);
        Object[] read = roundTrip("typesValues", 42L, date, "name", "long text", 7);
        assertEquals(42L, read[0]);
        assertEquals(date, read[1]);
        assertEquals("name", read[2]);
        assertEquals("long text", read[3]);
        assertEquals(7, read[4]);
    }

    @Test
    public void nullValuesAreStoredAsSqlNull() throws Exception {
        // NULL in the date, string and text columns, with non-null numbers on both sides.
        Object[] read = roundTrip("typesNulls", 1L, null, null, null, 2);
        assertNull(read[1]);
        assertNull(read[2]);
        assertNull(read[3]);
        // Every column is NULL; the numeric columns must read back as null rather than 0.
        read = roundTrip("typesNullNumbers", null, null, null, null, null);
        assertNull(read[0]);
        assertNull(read[4]);
    }
}
