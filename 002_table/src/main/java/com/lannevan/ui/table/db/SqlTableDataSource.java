/*
 * Serves table rows either straight from a row cache or, once an index has been built, through a
 * TableLoader that holds sorted and filtered rows. The model field decides which path every read
 * takes: null means the store, otherwise the loader's index. applyFilter and deleteByFilter
 * replace the loader with a freshly built one, applyChanges builds or updates it, and reset drops
 * it. Most public methods are synchronized on the instance, so swapping the loader does not
 * interleave with a read.
 */
package com.lannevan.ui.table.db;

import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableQuery;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

class SqlTableDataSource implements TableDataSource {

    private final Connection connection;

    private final SqlRowCache store;

    private final ModelAdapter adapter;

    /**
     * Null until an index is built; only reset sets it back to null.
     */
    private TableLoader model = null;

    SqlTableDataSource( final Connection connection,
                        final SqlRowCache store,
                        final ModelAdapter adapter )
                          throws SQLException {
        super();

        this.connection = connection;
        this.store = store;
        this.adapter = adapter;
    }

    /**
     * Datastore and index
     */
    @Override
    public synchronized int size() {
        final int size;
        if ( this.model == null ) {
            // Row count from the datastore
            size = store.getSize();
        }
        else {
            // Row count from the index
            size = this.model.indexSize();
        }
        return size;
    }
    
    @Override
    public int storedCount() {
    	return store.getSize();
    }

    /**
     * Datastore only
     */
    @Override
    public synchronized int totalCount() {
        return store.getTotalBytes();
    }

    /**
     * Whether an index has been built.
     */
    @Override
    public synchronized boolean isModified() {
        if ( this.model != null ) {
            return true;
        }

        return false;
    }

    @Override
    public synchronized List<TableRow> getRows( final int offset,
                                                final int limit )
                           throws TableModelException {
        List<TableRow> page;

        if ( this.model != null ) {
            // Sorted and filtered data
            page = this.model.loadRange( offset, limit );
        }
        else {
            // Default data (no index)
            page = store.loadPage( offset, limit );
        }

        return page;
    }

    @Override
    public synchronized List<Integer> getRowIds() {
        return this.model.getOffsets();
    }

    @Override
    public synchronized void applyFilter( final TableQuery tableQuery,
                                          final IProgressMonitor monitor )
                              throws TableModelException {
        // A new SQL factory per call captures the query's current filter and sort.
        final TableSqlFactory sql = new TableSqlFactory( tableQuery );

        this.startLoad( sql, monitor );
    }

    /**
     * Adds rows to the datastore; not supported once an index exists.
     */
    @Override
    public synchronized ChangeSummary computeChanges( final List<TableRow> rows )
            throws TableModelException {
        ChangeSummary summary;

        // Once an index exists, adding rows is refused with UnsupportedOperationException; only
        // reset clears the index and lets rows be added again.
        if ( this.model != null ) {
            throw new UnsupportedOperationException( UNSUPPORTED_OPERATION_MESSAGE );
        }
        else {
            summary = this.store.addRows( rows );
        }

        return summary;
    }

    /**
     * Removes rows from the datastore, then either builds the index or updates
     * the existing one
     */
    @Override
    public synchronized void applyChanges( final List<TableRow> rows,
                                           final TableQuery tableQuery )
                              throws TableModelException {
        try {
            // Always delete from datastore
            store.removeRows( rows );

            // Update indexed model
            if ( this.model == null ) {
                final String tableName = this.store.getTableName();
                final TableSqlFactory sql = new TableSqlFactory( tableQuery );
                // With no index yet, a loader is created from the query's filter and sort, stored,
                // and built without progress reporting; the method then returns without calling
                // updateIndex on it.
                this.model = new TableLoader( this.adapter, this.connection, tableName, sql );

                final NullProgressMonitor nullMonitor = new NullProgressMonitor();
                this.model.buildIndex( nullMonitor );
                return;
            }
            // Handle filtered data
            this.model.updateIndex( rows );
        }
        catch ( final SQLException e ) {
            // An SQLException from any step in the try block reaches callers wrapped in
            // TableModelException.
            throw new TableModelException( e );
        }
    }

    @Override
    public synchronized int deleteByFilter( final TableQuery tableQuery,
                                            final IProgressMonitor monitor )
                              throws TableModelException {
        final TableSqlFactory sql = new TableSqlFactory( tableQuery );
        final String tableName = this.store.getTableName();
        final String countQuery = sql.buildCountSql( tableName );
        try {
            // The statement from buildCountSql is run through the store, and its int result is
            // returned as the deleted count.
            final int deleted = this.store.runStatement( countQuery );

            // Rebuild the index
            if ( deleted > 0 ) {
                // Only a positive count rebuilds the index with the same filter and sort; zero
                // leaves the current model untouched.
                this.startLoad( sql, monitor );
            }

            return deleted;
        }
        catch ( final SQLException e ) {
            throw new TableModelException( e );
        }
    }

    private void startLoad( final TableSqlFactory sql,
                            final IProgressMonitor monitor )
                              throws TableModelException {
        final String tableName = this.store.getTableName();
        final TableLoader loader = new TableLoader( this.adapter, this.connection, tableName, sql );
        loader.buildIndex( monitor );

        // The index is built on a local loader and assigned only after buildIndex returns, so if
        // it throws, the previous model stays in place.
        this.model = loader;
    }

    @Override
    public synchronized void reset() {
        // Clearing the store and dropping the index sends every read back to the store path, with
        // size back to the store's row count.
        this.store.clearTable();
        this.model = null;
    }

    @Override
    public synchronized void save() {
        // Whether anything is written is decided by the store's executeIfEnabled.
        store.executeIfEnabled();
    }

    private static final String UNSUPPORTED_OPERATION_MESSAGE;

    static {
        // The message is built once at class load by XOR-ing each character with a mask chosen by
        // its position modulo 5, then interned.
        final char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch ( i % 5 ) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 120;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ mask );
            i++;
        }
        UNSUPPORTED_OPERATION_MESSAGE = new String( chars ).intern();
    }

}
