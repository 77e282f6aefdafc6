/*
 * Hands out table data sources backed by one shared connection pool, through a single process-wide
 * instance that a holder class creates on the first getInstance call. createModel takes a
 * connection from the pool and builds a row cache under a freshly numbered name. It has the cache
 * create its table on that connection, then wraps the connection, cache and adapter in the
 * returned data source. SQL failures along that path surface as ModelCreationException.
 */
package com.lannevan.ui.table.db;

import com.lannevan.core.api.status.listener.StatusListener;
import com.lannevan.ui.table.data.db.pool.ConnectionPool;
import com.lannevan.ui.table.data.model.ModelCreationException;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default implementation of {@link DbDataModelFactory}.
 * 
 */
public class DbDataModelFactory {
    public static int mode=0;
    private static final String label;
    private final AtomicInteger sequence = new AtomicInteger(0);
    private final ConnectionPool provider;

    /**
     * Only the singleton holder calls this. The pool is built from messages[1], which the static
     * block has already filled, because the holder class initializes after this class.
     */
    private DbDataModelFactory() {
        this.provider = new ConnectionPool(messages[1]);
    }

    DbDataModelFactory(ConnectionPool provider) {
        this.provider = provider;
    }

    /**
     * Returns current implementation of {@link DbDataModelFactory}.
     * 
     * @return current implementation of {@link DbDataModelFactory}
     */
    public static DbDataModelFactory getInstance() {
        return DbDataModelFactorySingleton.INSTANCE;
    }

    /**
     * Determines whether connection pool is ready.
     * 
     * @return {@code true} if connection pool is ready, {@code false} otherwise
     */
    public static boolean isReady() {
        // Always asks the singleton's pool, never the pool of an instance built with the
        // package-private constructor.
        return getInstance().provider.isInitialized();
    }

    /**
     * Creates {@link TableDataSource} instance.
     * 
     * @param modelAdapter
     *            data model adapter
     * @param statusListener
     *            status listener
     * @return new {@link TableDataSource} instance
     */
    public TableDataSource createModel(ModelAdapter modelAdapter, StatusListener statusListener)
            throws ModelCreationException {
        try {
            // Any SQLException from taking the connection, building the cache or creating its
            // table is rethrown wrapped in ModelCreationException, and no data source is returned.
            Connection connection = provider.getConnection();
            SqlRowCache sqlRowCache = createCursor(connection, modelAdapter, statusListener);
            return new SqlTableDataSource(connection, sqlRowCache, modelAdapter);
        } catch (SQLException e) {
            throw new ModelCreationException(e);
        }
    }

    private SqlRowCache createCursor(Connection connection, ModelAdapter modelAdapter, StatusListener statusListener)
            throws SQLException {
        SqlRowCache result = new SqlRowCache(connection, nextName(), modelAdapter, new ThrottledWarner(statusListener));
        // The table is created before the cache is handed out, so the returned data source starts
        // with its backing table in place.
        result.createTable(connection);
        return result;
    }

    private String nextName() {
        // The counter is atomic, so concurrent callers get distinct names. The first name ends in
        // 1, the next in 2, and so on.
        return new StringBuilder(messages[0]).append(sequence.incrementAndGet()).toString();
    }

    private static class DbDataModelFactorySingleton {
        private static final DbDataModelFactory INSTANCE = new DbDataModelFactory();
    }

    // Encoded messages.
    private static final String[] messages;

    // Message decoding.
    static {
        label = decode("");
        messages = new String[2];
        messages[0] = decode("");
        messages[1] = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int x = 0; x < chars.length; x += 1) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[x] ^= key;
        }
        return new String(chars).intern();
    }
}
