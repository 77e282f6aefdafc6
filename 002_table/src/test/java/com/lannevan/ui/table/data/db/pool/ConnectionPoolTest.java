/*
 * Tests that connections taken from pools of one name reach one database. A table written through
 * the first connection is read back through the second, and the pool reports itself initialized
 * only after its first `getConnection`. Tests that share the JVM need names of their own, since a
 * second CREATE TABLE T on the same database would fail.
 */
package com.lannevan.ui.table.data.db.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class ConnectionPoolTest {

    @Test
    public void connectionsOfOneNameShareTheDatabase() throws Exception {
        ConnectionPool pool = new ConnectionPool("poolTest");
        assertFalse(pool.isInitialized());
        try (Connection first = pool.getConnection(); Statement st = first.createStatement()) {
            st.execute("CREATE TABLE T (ID INT)");
            st.execute("INSERT INTO T VALUES (7)");
        }
        assertTrue(pool.isInitialized());
        try (Connection second = pool.getConnection(); Statement st = second.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID FROM T")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
    }
}
