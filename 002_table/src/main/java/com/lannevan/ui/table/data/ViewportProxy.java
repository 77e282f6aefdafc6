/*
 * Puts locking and loading in front of a plain cursor. Reads pass straight to the wrapped state,
 * while seeks and size changes take the shared lock and go through TableLoader, which updates the
 * state itself. It also follows the cache registry's window size limit until unregister is called.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.table.cache.CacheRegistry;
import com.lannevan.ui.table.cache.Refreshable;
import com.lannevan.ui.table.cursor.ChangeListener;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.cursor.RowIndex;
import com.lannevan.ui.table.cursor.RowOffset;

import org.eclipse.core.runtime.IProgressMonitor;

class ViewportProxy
    implements RowCursor {

    private final RowCursor core;

    private final TableLoader loader;

    private final Object lock;

    private final Refreshable sizeListener;

    ViewportProxy(RowCursor core, TableLoader loader, Object lock) {
        this.core = core;
        this.loader = loader;
        this.lock = lock;
        // On each registry refresh, reapplies the window size limit as the row index through
        // setRowIndex, so the update takes the lock and skips an unchanged size.
        this.sizeListener = () -> setRowIndex(RowIndex.of((int) CacheRegistry.getObserver().getWindowSizeLimit()));
        CacheRegistry.getObserver().addRefreshListener(sizeListener);
    }

    @Override
    public RowOffset getOffset() {
        return core.getOffset();
    }

    @Override
    public void seekOffset(RowOffset rowOffset, IProgressMonitor monitor) {
        synchronized (lock) {
            // Seeking to the current offset is a no-op, so no reload runs.
            if (!core.getOffset().equals(rowOffset)) {
                loader.load(rowOffset, monitor);
            }
        }
    }

    @Override
    public void seekIndex(int index, IProgressMonitor monitor) {
        synchronized (lock) {
            // Always loads, with no equality check, unlike seekOffset.
            loader.loadRange(index, monitor);
        }
    }

    @Override
    public RowIndex getRowIndex() {
        return core.getRowIndex();
    }

    @Override
    public void setRowIndex(RowIndex pageSize) {
        synchronized (lock) {
            if (!core.getRowIndex().equals(pageSize)) {
                loader.setPageSize(pageSize);
            }
        }
    }

    @Override
    public void addListener(ChangeListener listener) {
        core.addListener(listener);
    }

    @Override
    public void removeListener(ChangeListener listener) {
        core.removeListener(listener);
    }

    /* package */ void unregister() {
        CacheRegistry.getObserver().removeRefreshListener(sizeListener);
    }
}
