package com.lannevan.ui.table.db;

import com.lannevan.ui.table.cache.CacheRegistry;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

class SqlRowCache
{
    private static final Logger        log                      = Logger.getLogger(SqlRowCache.class);

    private final TimingLog            tracker                  = new TimingLog();

    private final String               tableName;

    private final Map<String, String>  columns;
    private final String               keyColumn;
    private final ModelAdapter         adapter;
    private final ThrottledWarner      observer;
    private final String               whereClause;
    private final Connection           connection;

    private int                        size                     = 0;
    private int                        totalBytes               = 0;
    private int                        offset                   = 0 ;

    private static final String[]      sqlFragments             = decode(new String[]
            {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});

    /**
     * Reverses the XOR encoding of the stored fragments.
     */
    private static String[] decode(String[] encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 120;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Creates a cache that stores rows in a SQL database table.
     *
     * @param connection        - a live database connection.
     * @param tableName         - name of the table where rows will be stored.
     * @param adapter           - used to map objects to the cache
     * @param observer          - reports a warning when rows are evicted.
     */
    SqlRowCache(Connection connection, String tableName, ModelAdapter adapter, ThrottledWarner observer)
            throws SQLException
    {
        this.tableName = tableName;
        this.keyColumn = adapter.getKeyColumn();
        this.columns = adapter.getColumns();
        this.adapter = adapter;
        this.observer = observer;
        this.whereClause = QueryExecutor.joinKeysExcept(adapter.getKeyColumn(), adapter.getColumns());
        this.connection = connection;
    }

    void createTable(Connection connection) throws SQLException
    {
        StringBuilder sql = new StringBuilder(sqlFragments[16]);

        final String EMPTY = (isEnabled() ? sqlFragments[19] : "");
        sql.append(EMPTY);
        sql.append(sqlFragments[18]);
        sql.append(isEnabled() ? "" : sqlFragments[20]);
        sql.append(tableName);

        sql.append(columns.keySet().stream().map(this::columnDefinition)
                .collect(Collectors.joining(sqlFragments[17], "", "")));

        try (Statement statement = connection.createStatement())
        {
            statement.execute(sql.toString());
        }
    }

    private String columnDefinition(String columnName)
    {
        String type = columns.get(columnName);
        final String suffix = keyColumn.equals(columnName) ? sqlFragments[7]
                : "";
        return columnName + " " + type + suffix;
    }

    String getTableName()
    {
        return tableName;
    }

    int getSize()
    {
        return size;
    }

    int getTotalBytes()
    {
        return totalBytes;
    }

    List<TableRow> loadPage(int start, int limit) throws TableModelException
    {
        final String sql = buildSelectQuery(start, limit);
        return QueryExecutor.queryModels(connection, sql, adapter);
    }

    private String buildSelectQuery(int start, int limit)
    {
        final int index = adjustIndex(start);

        return sqlFragments[12] + whereClause + sqlFragments[15]
                + tableName + sqlFragments[14] + index + sqlFragments[13]
                + limit;
    }

    /**
     * Accounts for any rows that have been evicted when calculating the user's
     * index
     */
    private int adjustIndex(int index)
    {
        return index + offset;
    }

    // ------------------------
    // INSERTING / DELETING
    // ------------------------

    ChangeSummary addRows(List<TableRow> models) throws TableModelException
    {
        try
        {
            tracker.reset();

            adapter.insertRows(connection, getTableName(), models);

            size += models.size();
            for (TableRow m : models)
            {
                totalBytes += adapter.measureRow(m.getSql());
            }

            tracker.onListLoaded(models);
            return evictRows(models.size());
        } catch (SQLException e)
        {
            throw new TableModelException(e);
        }
    }

    /**
     * Trims the cache if it has exceeded the allocated maxBytes
     * @param newRows - the new rows that were added since last trim.
     * @return a ChangeSummary that holds the number of rows that were removed.
     */
    private ChangeSummary evictRows(int newRows) throws SQLException
    {
        int rowsChanged = 0;

        long maxBytes = CacheRegistry.getObserver().getDbSizeLimit();
        while (totalBytes > maxBytes)
        {
            int numToDelete = Math.min(newRows, getEvictionCount());
            rowsChanged += evictBatch(numToDelete);

            observer.warnOnce();
        }

        return new ChangeSummary(rowsChanged);
    }

    /**
     * Determines how many rows to delete when eviction needs to happen
     */
    private int getEvictionCount()
    {
        return Math.max(1, size * 20 / 100);
    }

    /**
     * Evicts a batch of rows from the cache.
     *
     * @param numToDelete - the number of rows to evict from the cache
     * @return the number of rows that were deleted
     */
    private int evictBatch(int numToDelete) throws SQLException
    {
        try (Statement statement = connection.createStatement())
        {
            ResultSet candidateIds = statement.executeQuery(sqlFragments[11] + getTableName());
            candidateIds.next();
            final int minId = candidateIds.getInt(1);
            int count = deleteRows(numToDelete, statement, minId);

            totalBytes -= Math.round((1.0  * totalBytes * numToDelete) / size);
            size -= count;
            offset += count;

            return count;
        }
    }

    /**
     * Repeats the delete statement until it changes no more rows.
     *
     * @param batchSize - the number of rows to remove.
     * @param statement - the statement used to run the delete.
     * @param id        - the id that the batch size is added to
     * @return the number of rows that were deleted
     */
    private int deleteRows(int batchSize, Statement statement, final int id) throws SQLException
    {
        tracker.close();

        final String sql = sqlFragments[1] + getTableName()
                + sqlFragments[0] + (id + batchSize) + sqlFragments[2];

        int numDeleted = 0;
        int updated = Integer.MAX_VALUE;
        while (updated > 0)
        {
            updated = statement.executeUpdate(sql);
            numDeleted += updated;
        }

        tracker.onIndexLoaded(numDeleted);
        return numDeleted;
    }

    void removeRows(List<TableRow> models) throws SQLException
    {
        try (Statement statement = connection.createStatement())
        {
            String ids = models.stream().map((s) -> Integer.toString(s.getId()))
                    .collect(Collectors.joining(""));
            statement.executeUpdate(sqlFragments[9] + tableName + sqlFragments[10]
                    + ids + sqlFragments[8]);

            models.forEach((m) ->
            {
                totalBytes -= adapter.measureRow(m.getSql());
                --size;
            });
        }
    }

    /**
     * Runs a statement that must start with the expected prefix and reduces the
     * size by the number of rows it changed.
     */
    int runStatement(String sql) throws SQLException
    {
        if (!sql.toLowerCase().startsWith(sqlFragments[6]))
        {
            throw new IllegalArgumentException(sqlFragments[5] + sql);
        }

        try (Statement statement = connection.createStatement())
        {
            final int changed = statement.executeUpdate(sql);
            statement.close();

            size -= changed;
            return changed;
        }
    }

    void clearTable()
    {
        final String sql = sqlFragments[22] + tableName;
        try (Statement statement = connection.createStatement())
        {
            statement.executeUpdate(sql);

            size = 0;
            totalBytes = 0;
            offset = 0;
            observer.reset();
        } catch (SQLException e)
        {
            log.error(sqlFragments[21], e);
        }
    }

    /**
     * Runs a statement on the table when caching is enabled; failures are only logged.
     */
    void executeIfEnabled()
    {
        if (!isEnabled()) return;

        final String sql = sqlFragments[3] + tableName;
        try
        {
            connection.createStatement().executeUpdate(sql);
        } catch (SQLException e)
        {
            log.error(sqlFragments[4], e);
        }
    }

    private boolean isEnabled()
    {
        return CacheRegistry.getObserver().isDbCacheEnabled();
    }
}
