package com.lannevan.ui.table.data.model;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.data.DataEventListenersRegistry;
import com.lannevan.ui.table.data.api.ModelWriter;
import com.lannevan.ui.table.data.api.RowIndexSource;
import com.lannevan.ui.table.data.api.filter.FilterCondition;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.data.model.filter.FilterState;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Paged, sortable, filterable row model behind the table and chart views. The rows are stored in
 * the database; a window of them (the page at the cursor offset) is held in memory.
 */
public interface DataSet extends ModelWriter, RowIndexSource {

    /** Rows in the model under the current filter. */
    int getCount();

    /** All rows stored. */
    int getPageSize();

    /** Row at an absolute index; the window is moved to it when needed. */
    TableRow getRow(int index);

    /** Row at an index of the window, without loading. */
    TableRow peekRow(int index);

    int getTotalCount();

    /** Rows held in the window. */
    int getViewportSize();

    int getStoredCount();

    /** Rows held in the window. */
    List<TableRow> getRows();

    int findIndex(Function<Integer, Integer> matcher, int initialVal);

    Optional<TableRow> findEntry(ResultEntry entry);

    /** Index of a row in the window, or -1. */
    int indexOf(TableRow row);

    int getSourceSize();

    int getStoredRowCount();

    int getSourceTotal();

    List<TableRow> getRows(int offset, int limit) throws TableModelException;

    void addEventListener(ChartUpdateListener listener);

    void removeEventListener(ChartUpdateListener listener);

    DataEventListenersRegistry getListenersRegistry();

    ModelAdapter getAdapter();

    void refresh(IProgressMonitor monitor);

    boolean isLoading();

    void setLoading(boolean loading);

    boolean isReady();

    void setReady(boolean ready);

    RowCursor getCache();

    /** Absolute index of the first row of the window. */
    int getOffset();

    boolean isUpToDate();

    void disposeModel();

    boolean isStreaming();

    void setStreaming(boolean streaming, IProgressMonitor monitor);

    boolean isModelReady();

    SortSettings getSort();

    void setSearch(String term, boolean ascending, IProgressMonitor monitor);

    FilterState getFilter();

    void setFilter(FilterCondition condition, IProgressMonitor monitor);

    void setFilterFlag(boolean enable, IProgressMonitor monitor);

    /* Names the callers use for the members above. */

    default int size() {
        return getCount();
    }

    default int getRowCount() {
        return getCount();
    }

    default int getTotalRowCount() {
        return getCount();
    }

    default int getDataSize() {
        return getCount();
    }

    default boolean hasRows() {
        return getCount() > 0;
    }

    default int getLimit() {
        return getViewportSize();
    }

    default int getPosition() {
        return getOffset();
    }

    default TableRow getViewRow(final int index) {
        return getRow(index);
    }

    default Optional<TableRow> findRow(final ResultEntry entry) {
        return findEntry(entry);
    }

    default RowCursor getCursor() {
        return getCache();
    }

    default RowCursor getWindow() {
        return getCache();
    }

    default RowCursor getChangeNotifier() {
        return getCache();
    }

    default ModelAdapter getModelAdapter() {
        return getAdapter();
    }

    default FilterState getFilterState() {
        return getFilter();
    }

    default boolean isFiltered() {
        return getFilter().isFiltered();
    }

    /** Whether rows matching the filter are marked rather than shown alone. */
    default boolean isMarkMode() {
        return getFilter().isFiltering() && !getFilter().isFiltered();
    }

    default boolean needsReload() {
        return !isUpToDate();
    }

    default void addChartUpdateListener(final ChartUpdateListener listener) {
        addEventListener(listener);
    }

    default void addDataListener(final ChartUpdateListener listener) {
        addEventListener(listener);
    }

    default void addChangeListener(final ChartUpdateListener listener) {
        addEventListener(listener);
    }

    default void removeChartUpdateListener(final ChartUpdateListener listener) {
        removeEventListener(listener);
    }

    default void removeDataListener(final ChartUpdateListener listener) {
        removeEventListener(listener);
    }

    default void clear(final IProgressMonitor monitor) {
        refresh(monitor);
    }

    default void setActive(final boolean active, final IProgressMonitor monitor) {
        setStreaming(active, monitor);
    }

    default void setFinished(final boolean finished) {
        setLoading(!finished);
    }

    default void setQuery(final String term, final boolean ascending, final IProgressMonitor monitor) {
        setSearch(term, ascending, monitor);
    }

    default void loadProfile(final String term, final boolean ascending, final IProgressMonitor monitor) {
        setSearch(term, ascending, monitor);
    }

    default void toggleFilter(final boolean enable, final IProgressMonitor monitor) {
        setFilterFlag(enable, monitor);
    }

    /** Index of the next row matching the filter after `index`, or null. */
    default Integer nextOffset(final int index) {
        return findFirstAbove(index);
    }

    /** Index of the previous row matching the filter before `index`, or null. */
    default Integer previousOffset(final int index) {
        return findLastBelow(index);
    }

    default List<Integer> getMarkedRows() throws TableModelException {
        return getRowIndices();
    }

    default int getMarkCount() {
        return getRowIndices().size();
    }

    default int getFilteredRowCount() {
        return getMarkCount();
    }

    /** Size of the rows the filter matches, counted as {@link #getDataSize()} counts all rows. */
    default int getFilteredDataSize() {
        return getFilteredRowCount();
    }

    /** Whether positions are told among all rows: while the window follows the end of the rows. */
    default boolean useAbsolutePosition() {
        return getCursor().getOffset().isEmpty();
    }

    /** Position of the window among the rows the filter matches: the matching rows before it. */
    default int getFilteredPosition() {
        final int position = getPosition();
        return (int) getRowIndices().stream().filter(index -> index < position).count();
    }

    /** Opens the model on the collector that fills it: once, the rows start to be read from the store. */
    default void open(final ResultCollector input, final IProgressMonitor monitor) {
        if (!isReady()) {
            setReady(true);
            refresh(monitor);
        }
    }

    default void export(final SplitWriter writer, final IProgressMonitor monitor) throws IOException {
        exportRows(writer, monitor);
    }
}
