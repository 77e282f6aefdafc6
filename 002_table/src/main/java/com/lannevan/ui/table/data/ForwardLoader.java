package com.lannevan.ui.table.data;

import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.cursor.RowIndex;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.rows.RowStore;
import com.lannevan.ui.table.db.ChunkedRowLoader;
import com.lannevan.ui.table.db.TableDataSource;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Fetches rows of the data source into the row store: after its tail, before its head, or a whole
 * page at the cursor offset. A page holds the cursor's row index worth of rows; an empty row index
 * sets no limit.
 */
class ForwardLoader {

    private final RowCursor cursor;

    private final RowStore store;

    private final TableDataSource source;

    private final ChunkedRowLoader loader;

    ForwardLoader(RowCursor cursor, RowStore store, TableDataSource source) {
        this.cursor = cursor;
        this.store = store;
        this.source = source;
        this.loader = new ChunkedRowLoader(source);
    }

    /** Appends `count` source rows from `start` after the stored rows. */
    void loadForward(int start, int count, IProgressMonitor monitor) throws TableModelException {
        loader.loadRows(start, count, monitor, store::addAll);
    }

    /** Puts `count` source rows from `start` before the stored rows. */
    void loadBackward(int start, int count, IProgressMonitor monitor) throws TableModelException {
        loader.loadRowsBackward(start, count, monitor, () -> false, store::addAllFirst);
    }

    /** Appends rows from `start`, at most `available` of them, until the store holds a full page. */
    void appendTail(int start, int available, IProgressMonitor monitor) throws TableModelException {
        int count = Math.min(available, pageSize() - store.size());
        if (count > 0) {
            loadForward(start, count, monitor);
        }
    }

    /** Loads the page at `offset` into the (cleared) store; an empty offset means the last page. */
    void reloadAt(RowOffset offset, IProgressMonitor monitor) throws TableModelException {
        int total = source.size();
        int page = Math.min(pageSize(), total);
        int start = offset.resolve(page, total);
        loadForward(start, Math.min(page, total - start), monitor);
    }

    private int pageSize() {
        RowIndex rowIndex = cursor.getRowIndex();
        return rowIndex.isEmpty() ? Integer.MAX_VALUE : rowIndex.getValue();
    }
}
