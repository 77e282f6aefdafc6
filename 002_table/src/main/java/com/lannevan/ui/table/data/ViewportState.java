/*
 * Holds the raw cursor, meaning the current offset, the window size and the change callbacks, with
 * no loading or locking of its own. Offset changes notify the callbacks, but size changes do not.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.cache.CacheRegistry;
import com.lannevan.ui.table.cursor.ChangeListener;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.cursor.RowIndex;
import com.lannevan.ui.table.cursor.RowOffset;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

class ViewportState
    implements RowCursor {

    private volatile RowOffset currentPosition = RowOffset.none();

    /**
     * Starts at the cache registry's window size limit, narrowed to int.
     */
    private volatile RowIndex currentSize = RowIndex.of((int) CacheRegistry.getObserver().getWindowSizeLimit());

    /**
     * Copy-on-write, so callbacks may be added or removed from other threads or during
     * notification.
     */
    private final List<ChangeListener> callbacks = new CopyOnWriteArrayList<ChangeListener>();

    @Override
    public RowOffset getOffset() {
        return currentPosition;
    }

    @Override
    public void seekOffset(RowOffset offset, IProgressMonitor monitor) {
        ApplicationTrace.enter(offset);
        if (!currentPosition.equals(offset)) {
            currentPosition = offset;
            notifyCallbacks();
        }
        ApplicationTrace.exit();
    }

    @Override
    public void seekIndex(int index, IProgressMonitor monitor) {
        ApplicationTrace.enter(index);
        if (currentPosition.isSet()) {
            // Moves the offset back by index, clamped at 0: offset 30 with index 50 gives 0. An
            // unset offset is left alone, and the callbacks fire even when the value does not
            // change.
            currentPosition = RowOffset.of(Math.max(currentPosition.getValue() - index, 0));
            notifyCallbacks();
        }
        ApplicationTrace.exit();
    }

    private void notifyCallbacks() {
        callbacks.forEach(ChangeListener::onChange);
    }

    @Override
    public RowIndex getRowIndex() {
        return currentSize;
    }

    @Override
    public void setRowIndex(RowIndex rowIndex) {
        this.currentSize = rowIndex;
    }

    @Override
    public void addListener(ChangeListener listener) {
        callbacks.add(listener);
    }

    @Override
    public void removeListener(ChangeListener listener) {
        callbacks.remove(listener);
    }
}
