/*
 * Owns one table's shared model state: the row store, the source, a lock, the ready, disposed and
 * disposable flags, and two listener registries. The constructor builds a ViewportState, a
 * TableLoader that moves it, and a ViewportProxy that wraps both and takes the lock. The proxy is
 * then handed out as the cursor. Mutating calls lock the same object the proxy uses, while the
 * notifications at the end of refresh run outside it.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.table.common.flow.FlowCounter;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.api.ModelCore;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.db.TableDataSource;
import com.lannevan.ui.table.data.rows.RowStore;

import org.eclipse.core.runtime.IProgressMonitor;

class TableModelCore
    implements ModelCore {
    private final RowStore viewport;

    private final TableDataSource dataSource;

    private final ModelAdapter              adapter;

    private final TableLoader loader;

    private final ModelListenerRegistry notifier = new ModelListenerRegistry();

    private final DataEventListenersRegistry listeners = new DataEventListenersRegistry();

    private final ViewportProxy           pageAccess;

    /**
     * Shared with ViewportProxy, so cursor seeks and the state changes here are serialised; Java
     * monitors are reentrant, so refresh can seek through the proxy while holding it.
     */
    private final Object                       lock           = new Object();

    /**
     * Volatile so the getters read current values without taking the lock.
     */
    private volatile boolean ready = true;

    private volatile boolean disposed   = false;

    private volatile boolean disposable = true;

    TableModelCore(RowStore viewportSource, TableDataSource dataSource, ModelAdapter adapter) {
        int flowState = DataEventListenersRegistry.flowState;
        this.viewport = viewportSource;
        this.dataSource = dataSource;
        this.adapter = adapter;
        ViewportState viewportState = new ViewportState();
        this.loader = new TableLoader(viewportState, viewport, dataSource, notifier, listeners);
        this.pageAccess = new ViewportProxy(viewportState, loader, lock);
        if (flowState != 0) {
            FlowCounter.count++;
        }
    }

    @Override
    public void addEventListener(ChartUpdateListener listener) {
        notifier.addListener(listener);
    }

    @Override
    public void removeEventListener(ChartUpdateListener listener) {
        notifier.removeListener(listener);
    }

    @Override
	public DataEventListenersRegistry getListenersRegistry() {
        return listeners;
    }

    @Override
	public ModelAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void setLoading(boolean loading) {
        synchronized (lock) {
            loader.setLoading(loading);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setReady(boolean ready) {
        synchronized (lock) {
            this.ready = ready;
            // Leaving the ready state resets the source at once.
            if (!ready) {
                dataSource.reset();
            }
        }
    }

    @Override
    public void refresh(final IProgressMonitor monitor) {
        // The store and source are emptied and pending loads dropped before the cursor is sent to
        // no offset. If loading was on, that seek is resolved to a concrete position, and
        // setLoading(false) then moves it back to no offset.
        synchronized (lock) {
            viewport.clear();
            dataSource.reset();
            loader.cancelPending();
            pageAccess.seekOffset(RowOffset.none(), monitor);
            loader.setLoading(false);
            adapter.setRefreshed(true);
        }
        notifier.notifyStarted();
        listeners.fireOtherListeners();
    }

    @Override
    public RowCursor getCache() {
        return pageAccess;
    }

    @Override
    public int getRowCount() {
        // A position, not a count: the cursor offset resolved against the store page size and
        // source size.
        return pageAccess.getOffset().resolve(viewport.getPageSize(), dataSource.size());
    }

    @Override
    public boolean isUpToDate() {
        // True when not ready, or when the store page size matches the source size; only then does
        // TableFacade.getRow read the store without moving the window.
        return (!ready || viewport.getPageSize() == dataSource.size());
    }

    @Override
	public void disposeModel() {
        // Under the lock, the store is disposed, the source saved, the proxy's size listener
        // removed from the cache registry and the model listeners cleared.
        synchronized (lock) {
            this.disposed = true;
            viewport.dispose();
            dataSource.save();
            pageAccess.unregister();
            notifier.clearListeners();
        }
    }

    /* Accessors */

    Object getLock() {
        return lock;
    }

    RowStore getViewport() {
        return viewport;
    }

    /* package */ TableDataSource getDataSource() {
        return dataSource;
    }

    TableLoader getLoader() {
        return loader;
    }

    ModelListenerRegistry getNotifier() {
        return notifier;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }
}
