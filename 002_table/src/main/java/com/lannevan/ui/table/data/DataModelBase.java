/*
 * Shared base for the model parts. Its constructor copies the lock, the registries and the
 * collaborators out of one TableModelCore. Every subclass built from the same context therefore
 * synchronizes on the same lock object and works on the same row store, data source, loader and
 * cursor.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.db.TableDataSource;
import com.lannevan.ui.table.data.rows.RowStore;

abstract class DataModelBase {
    final TableModelCore context;

    final ModelListenerRegistry dispatcher;
    final DataEventListenersRegistry listenerRegistry;
    final Object lock;

    final RowStore schema;
    final TableDataSource dbModel;
    final ModelAdapter adapter;
    final TableLoader settings;
    final RowCursor cache;

    DataModelBase(final TableModelCore context) {
        this.context = context;
        dispatcher = context.getNotifier();
        listenerRegistry = context.getListenersRegistry();
        lock = context.getLock();

        schema = context.getViewport();
        dbModel = context.getDataSource();
        adapter = context.getAdapter();
        settings = context.getLoader();
        cache = context.getCache();
    }
}
