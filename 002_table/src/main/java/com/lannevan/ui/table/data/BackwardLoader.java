package com.lannevan.ui.table.data;

import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.data.rows.RowStore;
import com.lannevan.ui.table.db.TableDataSource;

/**
 * Drops rows from the head or the tail of the row store when the window moves, and ends each
 * change of the loaded rows by telling the data listeners.
 */
class BackwardLoader {

    private final RowStore store;

    private final DataEventListenersRegistry listeners;

    BackwardLoader(RowCursor cursor, RowStore store, TableDataSource source, DataEventListenersRegistry listeners) {
        this.store = store;
        this.listeners = listeners;
    }

    void trimHead(int count) {
        store.removeFirst(count);
    }

    void trimTail(int count) {
        store.removeLast(count);
    }

    /** The pending change of the loaded rows is over: the data listeners hear of it. */
    void clear() {
        listeners.fireListeners();
    }
}
