package com.lannevan.ui.table.data.db.pool;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Hands out connections to the embedded H2 database. The argument is either a JDBC URL or the
 * name of an in-memory database that lives as long as the application. The pool is opened with
 * the first connection.
 */
public class ConnectionPool {

    private static final String URL_PREFIX = "jdbc:";

    private static final String MEMORY_URL = "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1";

    private final String url;

    private volatile JdbcConnectionPool pool;

    public ConnectionPool(final String nameOrUrl) {
        this.url = nameOrUrl.startsWith(URL_PREFIX) ? nameOrUrl : String.format(MEMORY_URL, nameOrUrl);
    }

    public boolean isInitialized() {
        return pool != null;
    }

    public Connection getConnection() throws SQLException {
        return open().getConnection();
    }

    private synchronized JdbcConnectionPool open() {
        if (pool == null) {
            pool = JdbcConnectionPool.create(url, "", "");
        }
        return pool;
    }
}
