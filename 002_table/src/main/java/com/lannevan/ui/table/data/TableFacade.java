/*
 * Presents one table model as a single DataSet by routing each call to collaborators built in the
 * constructor. A RowStore holds the visible window of rows, and a TableDataSource holds the whole
 * result. A TableModelCore owns the cursor, lock and loader, and ModelState, RowIndexCache and
 * DataModelWriter are layered on that core. Row reads go to the store, except that getRow first
 * moves the window when the core reports that the store and source differ in size. Counts switch
 * between source and store figures depending on the core's ready flag.
 */
package com.lannevan.ui.table.data;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.h.TableProgressBarsManager;
import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.table.common.flow.FlowCounter;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.api.ModelWriter;
import com.lannevan.ui.table.data.api.IndexResult;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.data.api.filter.FilterCondition;
import com.lannevan.ui.table.data.model.filter.FilterState;
import com.lannevan.ui.table.db.TableDataSource;
import com.lannevan.ui.table.data.rows.RowStore;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

class TableFacade implements DataSet {

    /**
     * Window of rows the table shows; direct row lookups, snapshots and the viewport size come
     * from here.
     */
    private final RowStore viewportSource;
    /**
     * Full backing result, used for sizes and for raw paged reads that bypass the window.
     */
    private final TableDataSource dataSource;
    /**
     * Sort, search, filter and streaming state; reset on every refresh before the core reloads.
     */
    private final ModelState loaderFacade;
    /**
     * Index lookups, export and save are delegated here.
     */
    private final RowIndexCache proxy;
    private final TableModelCore core;
    /**
     * Row additions and removals go through this writer, which is built on the core, the
     * ModelState and the RowIndexCache.
     */
    private final ModelWriter pagingView;

    TableFacade(RowStore viewportSource, TableDataSource dataSource, ModelAdapter adapter) {
        int flowState = DataEventListenersRegistry.flowState;
        this.viewportSource = viewportSource;
        this.dataSource = dataSource;
        // The core must exist first, since the three helpers below all take it as an argument;
        // RowIndexCache and the writer also take the ModelState built just before them.
        this.core = new TableModelCore(viewportSource, dataSource, adapter);
        this.loaderFacade = new ModelState(this.core);
        this.proxy = new RowIndexCache(this.core, this.loaderFacade);
        this.pagingView = new DataModelWriter(this.core, this.loaderFacade, this.proxy);
        if (FlowCounter.count != 0) {
            flowState++;
            DataEventListenersRegistry.flowState = flowState;
        }
    }

    @Override
    public int getCount() {
        // When ready, reports the source size; otherwise the store's total. For example, with the
        // flag set and 5000 source rows, the result is 5000 even if the store holds only 100.
        return isReady() ? getSourceSize() : getTotalCount();
    }

    @Override
    public int getPageSize() {
        // Ready uses the source's stored count; otherwise the store's own page size.
        return isReady() ? getStoredRowCount() : getViewportSize();
    }

    @Override
    public TableRow getRow(int index) {
        // Not up to date means ready with a store page size that differs from the source size, so
        // the index is a source position. The window is moved to cover it, then the index is made
        // relative to the new window start. With the window now starting at 250, source index 260
        // reads store row 10.
        if (!core.isUpToDate()) {
            ApplicationTrace.enter(index);
            loadAround(index);
            // getRowCount is read after loadAround, so it reflects the moved window start.
            TableRow table = viewportSource.getRow(index - core.getRowCount());
            ApplicationTrace.leave(table);
            return table;
        }
        return viewportSource.getRow(index);
    }


    /**
     * Moves the cursor so the requested source index falls inside the window, seeking through the
     * core's proxy, which loads rows under the core lock. If the index is before the current
     * start, the start becomes half a page before it, clamped to 0: with page 100 and start 200,
     * index 120 gives 70 and index 30 gives 0. If the index lies at or past the window end, the
     * start becomes the index minus half a page, capped at getPageSize() minus the window size:
     * with window 100 at 0, index 300 gives 250 unless the cap is lower.
     */
    private void loadAround(int index) {
        int frontier = core.getRowCount();
        int half = viewportSource.getPageSize() / 2;

        if (index < frontier) {
            frontier = (index <= half) ? 0 : index - half;
            core.getCache().seekOffset(RowOffset.of(frontier), new NullProgressMonitor());
            if (DataEventListenersRegistry.flowState == 0) {
                return;
            }
        }
        if (index >= frontier + getViewportSize()) {
            int offset = Math.min(getPageSize() - viewportSource.getPageSize(), index - half);
            core.getCache().seekOffset(RowOffset.of(offset), new NullProgressMonitor());
        }
    }

    private IProgressMonitor getProgressMonitor() {
        AtomicReference<IProgressMonitor> ref = new AtomicReference<>();
        Display display = Display.getDefault();
        display.syncExec(() -> ref.set(TableProgressBarsManager.getInstance().forShell(display.getActiveShell()).getMonitor()));
        return ref.get();
    }

    /**
     * Unlike getRow, reads the store at the index as given and never moves the window.
     */
    @Override
    public TableRow peekRow(int index) {
        return viewportSource.getRow(index);
    }

    @Override
    public int getTotalCount() {
        return viewportSource.getTotalCount();
    }

    @Override
    public int getViewportSize() {
        return viewportSource.getPageSize();
    }

    @Override
    public int getStoredCount() {
        return viewportSource.storedCount();
    }

    @Override
    public List<TableRow> getRows() {
        return viewportSource.snapshot();
    }

    @Override
    public int findIndex(Function<Integer,Integer> matcher, int initialVal) {
        return viewportSource.findIndex(matcher, initialVal);
    }

    @Override
    public Optional<TableRow> findEntry(ResultEntry entry) {
        return viewportSource.findByEntry(entry);
    }

    @Override
    public int indexOf(TableRow row) {
        return viewportSource.indexOf(row);
    }

    @Override
    public int getSourceSize() {
        return dataSource.size();
    }

    @Override
    public int getStoredRowCount() {
        return dataSource.storedCount();
    }

    @Override
    public int getSourceTotal() {
        return dataSource.totalCount();
    }

    /**
     * Reads straight from the source, bypassing the window and the cursor.
     */
    @Override
    public List<TableRow> getRows(int offset, int limit)
            throws TableModelException {
        return dataSource.getRows(offset, limit);
    }

    /* TableModelCore methods delegation */

    @Override
    public void addEventListener(ChartUpdateListener listener) {
        core.addEventListener(listener);
    }

    @Override
    public void removeEventListener(ChartUpdateListener listener) {
        core.removeEventListener(listener);
    }

    @Override
    public DataEventListenersRegistry getListenersRegistry() {
        return core.getListenersRegistry();
    }

    @Override
    public ModelAdapter getAdapter() {
        return core.getAdapter();
    }

    @Override
    public void refresh(IProgressMonitor monitor) {
        // ModelState is reset first, then the core clears the store and source and reloads.
        loaderFacade.reset();
        core.refresh(monitor);
    }

    @Override
    public boolean isLoading() {
        return core.isLoading();
    }

    @Override
    public void setLoading(boolean loading) {
        core.setLoading(loading);
    }

    @Override
    public boolean isReady() {
        // Core ready flag, which selects between source and store counts above; isModelReady below
        // reports ModelState's own flag instead.
        return core.isReady();
    }

    @Override
    public void setReady(boolean ready) {
        core.setReady(ready);
    }

    @Override
    public RowCursor getCache() {
        // Returns the core's ViewportProxy, so seeks made through it take the core lock and
        // trigger loading.
        return core.getCache();
    }

    @Override
    public int getOffset() {
        // Resolved start position of the window in source rows, not a row count.
        return core.getRowCount();
    }

    @Override
    public boolean isUpToDate() {
        return core.isUpToDate();
    }

    @Override
    public void disposeModel() {
        core.disposeModel();
    }

    public boolean isDisposed() {
        return core.isDisposed();
    }

    public boolean isDisposable() {
        return core.isDisposable();
    }

    public void setDisposable(boolean disposable) {
        core.setDisposable(disposable);
    }

    @Override
    public void addRows(List<TableRow> rows) throws TableModelException {
        pagingView.addRows(rows);
    }

    @Override
    public void removeRows(List<TableRow> rows) throws TableModelException {
        pagingView.removeRows(rows);
    }

    /* ModelState Methods Delegation */

    @Override
    public boolean isStreaming() {
        return loaderFacade.isStreaming();
    }

    @Override
    public void setStreaming(boolean streaming, IProgressMonitor monitor) {
        loaderFacade.setStreaming(streaming, monitor);
    }

    @Override
    public boolean isModelReady() {
        return loaderFacade.isReady();
    }

    @Override
    public SortSettings getSort() {
        return loaderFacade.getSort();
    }

    @Override
    public void setSearch(String text, boolean caseSensitive, IProgressMonitor monitor) {
        loaderFacade.setSearch(text, caseSensitive, monitor);
    }

    @Override
    public FilterState getFilter() {
        return loaderFacade.getFilter();
    }

    @Override
    public void setFilter(FilterCondition filterState, IProgressMonitor monitor) {
        loaderFacade.setFilter(filterState, monitor);
    }

    @Override
    public void setFilterFlag(boolean enable, IProgressMonitor monitor) {
        loaderFacade.setFilterFlag(enable, monitor);
    }

    /* RowIndexCache Methods Delegation */

    @Override
    public List<Integer> getRowIndices() {
        return proxy.getRowIndices();
    }

    @Override
    public Integer findFirstAbove(int rowCount) {
        return proxy.findFirstAbove(rowCount);
    }

    @Override
    public Integer findLastBelow(int rowCount) {
        return proxy.findLastBelow(rowCount);
    }

    @Override
    public void exportRows(SplitWriter writer, IProgressMonitor monitor) throws IOException {
        proxy.exportRows(writer, monitor);
    }

    @Override
    public IndexResult save(IProgressMonitor progressMonitor) throws TableModelException {
        return proxy.save(progressMonitor);
    }
}
