/*
 * Keeps the row store in step with the cursor position. Callers move the cursor through load or
 * loadRange. The loader records the old position, updates the cursor state and turns the
 * difference into work. A move within one page hands the displacement to BackwardLoader to trim
 * and to ForwardLoader to fetch, while a larger move clears and reloads the store. Shifts and
 * refreshes bracket their work with notifyFinished and notifyChanged; load, loadRange and
 * refreshQuietly log TableModelException and pass it to the data-event listeners, while refresh
 * throws it.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.cursor.RowIndex;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.db.TableDataSource;
import com.lannevan.ui.table.data.rows.RowStore;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

class TableLoader {

    private static final Logger logger = Logger.getLogger(TableLoader.class);

    /**
     * Cursor state the loader moves directly; TableModelCore passes the plain ViewportState here,
     * so seeks made by the loader do not come back through the proxy and loader.
     */
    private final RowCursor viewport;
    private final RowStore dataSource;
    private final TableDataSource sizeSource;
    private final ModelListenerRegistry pageAccess;
    private final DataEventListenersRegistry listeners;
    private final ForwardLoader nextLoader;
    private final BackwardLoader prevLoader;

    /**
     * Volatile so isLoading can be read without the core lock; while true, an empty offset passed
     * to load is resolved to a concrete position.
     */
    private volatile boolean loading;

    TableLoader(RowCursor cache, RowStore viewportSource, TableDataSource dataSource,
                ModelListenerRegistry notifier, DataEventListenersRegistry listeners) {
        this.viewport = cache;
        this.dataSource = viewportSource;
        this.sizeSource = dataSource;
        this.pageAccess = notifier;
        this.listeners = listeners;
        this.nextLoader = new ForwardLoader(cache, viewportSource, dataSource);
        this.prevLoader = new BackwardLoader(cache, viewportSource, dataSource, listeners);
    }

    /**
     * Turning loading on pins an empty cursor to its resolved position; turning it off returns a
     * set cursor to no offset.
     */
    void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            loadCurrent();
            if (DataEventListenersRegistry.flowState == 0) {
                return;
            }
        }
        loadDefault();
    }

    boolean isLoading() {
        return loading;
    }

    private void loadCurrent() {
        if (viewport.getOffset().isEmpty()) {
            load(RowOffset.of(viewport.getOffset().resolve(dataSource.getPageSize(), sizeSource.size())),
                    new NullProgressMonitor());
        }
    }

    private void loadDefault() {
        if (!viewport.getOffset().isEmpty()) {
            load(RowOffset.none(), new NullProgressMonitor());
        }
    }

    void load(RowOffset offset, IProgressMonitor monitor) {
        ApplicationTrace.enter(viewport.getOffset(), offset);
        try {
            // An unset offset with loading on is replaced by RowOffset.of(resolved position), so
            // the cursor holds a fixed row.
            if (loading && offset.isEmpty()) {
                offset = RowOffset.of(offset.resolve(dataSource.getPageSize(), sizeSource.size()));
            }

            // The old offset must be read before the seek, since the displacement is measured
            // between the two.
            RowOffset oldOffset = viewport.getOffset();
            viewport.seekOffset(offset, monitor);
            int resolved = computeOffset(oldOffset);
            shift(resolved, monitor);
        } catch (TableModelException e) {
            logger.error(e.getMessage(), e);
            listeners.notifyErrors(e);
        }
        ApplicationTrace.exit();
    }

    void loadRange(int position, IProgressMonitor monitor) {
        try {
            RowOffset old = viewport.getOffset();
            viewport.seekIndex(position, monitor);
            loadAtOffset(old, position, monitor);
        } catch (TableModelException e) {
            logger.error(e.getMessage(), e);
            listeners.notifyErrors(e);
        }
    }

    /**
     * Only a smaller window cancels pending work; a larger one is just recorded.
     */
    void setPageSize(RowIndex rowIndex) {
        RowIndex oldSize = viewport.getRowIndex();

        viewport.setRowIndex(rowIndex);

        if (rowIndex.compareTo(oldSize) < 0) {
            cancelPending();
        }
    }

    /**
     * Both offsets are resolved against the same page and source sizes: old 200 and new 250 give
     * 50, and a move back to 150 gives -50.
     */
    private int computeOffset(RowOffset oldOffset) {
        int pageSize = dataSource.getPageSize();
        int total = sizeSource.size();

        int oldPosition = oldOffset.resolve(pageSize, total);
        int newPosition = viewport.getOffset().resolve(pageSize, total);

        // Displacement between the new and the old position
        return newPosition - oldPosition;
    }

    private void shift(int shift, IProgressMonitor monitor) throws TableModelException {
        int flowState = DataEventListenersRegistry.flowState;
        int pageSize = dataSource.getPageSize();
        int futurePageSize = viewport.getOffset().resolve(pageSize, sizeSource.size());

        // A displacement larger than one page shares no rows with the old window, so the store is
        // reloaded instead.
        if (Math.abs(shift) > pageSize) {
            refresh(monitor);
            if (flowState == 0) {
                return; // all done now
            }
        }

        if (shift == 0) {
            return; // Nothing needs to be done
        }

        pageAccess.notifyFinished();

        // Forward move: trimHead gets the displacement and the fetch starts at new start + page −
        // shift. With page 100, new start 250 and shift 50, it loads 50 rows from 300, just past
        // the old window's rows 200..299.
        if (shift > 0) {
            prevLoader.trimHead(shift);
            nextLoader.loadForward(futurePageSize + pageSize - shift, shift, monitor);
        } else if (shift < 0) {
            shift = -shift;
            prevLoader.trimTail(shift);
            nextLoader.loadBackward(futurePageSize, shift, monitor);
        }

        cancelPending(); // Clear out any pending loads
        pageAccess.notifyChanged();
    }

    private void loadAtOffset(RowOffset oldOffset, int positionInView, IProgressMonitor monitor)
            throws TableModelException {
        ApplicationTrace.enter(oldOffset, positionInView);
        // An unset old offset runs fillLeading before the trailing check.
        if (oldOffset.isEmpty()) {
            fillLeading();
            if (DataEventListenersRegistry.flowState == 0) {
                ApplicationTrace.exit();
                return;
            }
        }

        int oldOffsetValue = oldOffset.getValue();
        if (positionInView > oldOffsetValue) {
            fillTrailing(positionInView, oldOffsetValue, monitor);
        }
        ApplicationTrace.exit();
    }

    private void fillLeading() {
        int currentSize = sizeSource.size();
        int pageSize = dataSource.getPageSize();

        // Only when the source holds fewer rows than a page: page 100 over 60 source rows passes
        // 40 to trimHead.
        if (pageSize > currentSize) {
            prevLoader.trimHead(pageSize - currentSize);
            pageAccess.notifyStarted();
        }
    }

    private void fillTrailing(int relPosition, int oldOffset, IProgressMonitor monitor)
            throws TableModelException {

        // trimHead gets the distance from the old offset to the requested position, then
        // appendTail runs from one page in to source size minus a page; page 100 over 500 rows
        // gives 100 and 400.
        prevLoader.trimHead(relPosition - oldOffset);

        int start = dataSource.getPageSize();
        int end = sizeSource.size() - start;

        nextLoader.appendTail(start, end, monitor);
        cancelPending();

        pageAccess.notifyStarted();
    }

    void refreshQuietly(IProgressMonitor monitor) {
        try {
            refresh(monitor);
        } catch (TableModelException e) {
            logger.error(e.getMessage(), e);
            listeners.notifyErrors(e);
        }
    }

    /**
     * Moves the cursor back to 0 if it points past the source or the store reports more rows than
     * the source holds, for example offset 900 after the source shrank to 500. Then it clears the
     * store and reloads it at the current offset.
     */
    void refresh(IProgressMonitor monitor) throws TableModelException {
        {
            if (needsReload()) {
                viewport.seekOffset(RowOffset.of(0), monitor);
            }
        }
        pageAccess.notifyFinished();
        dataSource.clear();
        nextLoader.reloadAt(viewport.getOffset(), monitor);
        cancelPending(); // Clear out any pending loads
        pageAccess.notifyChanged();
    }

    private boolean needsReload() {
        int s = sizeSource.size();
        if (viewport.getOffset().isAfter(s) || dataSource.getTotalCount() > s) {
            return true;
        }
        return false;
    }

    /**
     * Clearing BackwardLoader is how every path here drops pending loads.
     */
    void cancelPending() {
        prevLoader.clear();
    }

}
