/*
 * Serves the row indices visible under the current filter. The list is built lazily and cached
 * until the filter or streaming flag changes, markStale is called, or, while streaming, the row
 * count changes. While streaming, indices are the row store's visible entries shifted by the
 * cursor offset; otherwise they are the data source's row ids. The class also exports rows to a
 * SplitWriter and deletes rows matching the current query. Public methods hold the shared lock.
 */
package com.lannevan.ui.table.data;

import com.google.common.base.Preconditions;
import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.table.data.api.IndexResult;
import com.lannevan.ui.table.data.api.ModelSettings;
import com.lannevan.ui.table.data.api.RowIndexSource;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableQuery;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.data.model.filter.FilterState;
import com.lannevan.ui.table.db.ChunkedRowLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NavigableSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

class RowIndexCache extends DataModelBase implements RowIndexSource {

    private static final int BATCH_SIZE = 100;

    private final ModelSettings state;
    private final ChunkedRowLoader loader;

    /**
     * Null until the first refresh, which is what isUninitialized tests.
     */
    private List<Integer> rowIndices;
    private FilterState cachedSort;
    private boolean cachedStreaming;
    /**
     * Row count at the last refresh; it is only compared while streaming.
     */
    private Integer cachedCount;
    private boolean stale;

    RowIndexCache(final TableModelCore context, final ModelSettings state) {
        super(context);
        this.state = state;
        loader = new ChunkedRowLoader(dbModel);
    }

    @Override
    public Integer findFirstAbove(final int index) {
        synchronized (lock) {
            final List<Integer> indices = getRowIndices();
            // Returns the first entry in list order that is greater than index, or null. With
            // indices [2, 5, 9], index 4 gives 5 and index 9 gives null.
            final Integer result = indices.stream()
                .filter(i -> i > index)
                .findFirst()
                .orElse(null);
            return result;
        }
    }

    @Override
    public Integer findLastBelow(final int index) {
        synchronized (lock) {
            // A negative index throws IllegalArgumentException before the cache is read.
            Preconditions.checkArgument(index >= 0, messages[1] + index);
            final List<Integer> indices = getRowIndices();
            // Walks from the end, so for an ascending list it finds the largest entry below index.
            // With [2, 5, 9], index 6 gives 5 and index 2 gives null.
            final ListIterator<Integer> iter = indices.listIterator(indices.size());
            while (iter.hasPrevious()) {
                final Integer i = iter.previous();
                if (i < index) {
                    return i;
                }
            }
            return null;
        }
    }

    @Override
    public List<Integer> getRowIndices() {
        ApplicationTrace.enter();
        synchronized (lock) {
            // A filter that matches nothing returns an empty list without refreshing or changing
            // the cached state.
            if (state.getFilter().matchesNothing()) {
                return Collections.emptyList();
            }
            if (needsRefresh()) {
                refreshIndices();
            }
            ApplicationTrace.result(rowIndices);
            // The read-only view wraps the current list object. A later refresh assigns a new
            // list, so a view taken earlier keeps the old contents.
            return Collections.unmodifiableList(rowIndices);
        }
    }

    private boolean needsRefresh() {
        final boolean result = isUninitialized()
                || stale
                || filterChanged()
                || countChanged();
        return result;
    }

    private boolean isUninitialized() {
        return rowIndices == null;
    }

    private boolean filterChanged() {
        if (!state.getFilter().equals(cachedSort)) {
            return true;
        }
        if (state.isStreaming() != cachedStreaming) {
            return true;
        }
        return false;
    }

    private boolean countChanged() {
        if (!state.isStreaming()) {
            return false;
        }
        if (context.getRowCount() == cachedCount) {
            return false;
        }
        return true;
    }

    private void refreshIndices() {
        ApplicationTrace.enter();
        rowIndices = computeRowIndices();
        // Records the filter, streaming flag and row count this list was built for and clears
        // stale, so needsRefresh stays false until one of them changes.
        cachedSort = state.getFilter();
        cachedStreaming = state.isStreaming();
        cachedCount = context.getRowCount();
        stale = false;
        ApplicationTrace.exit();
    }

    private List<Integer> computeRowIndices() {
        ApplicationTrace.enter();
        try {
            if (state.isStreaming()) {
                final RowOffset lod = cache.getOffset();
                final int window = schema.getWindowSize();
                // Example: visible indices [0, 1, 2] with a resolved delta of 40 give [40, 41,
                // 42].
                final int delta = lod.resolve(window, dbModel.size());
                return schema.getVisibleIndices().stream()
                    .map(i -> i + delta)
                    .collect(Collectors.toList());
            }
            return dbModel.getRowIds();
        } finally {
            ApplicationTrace.exit();
        }
    }

    @Override
    public void exportRows(final SplitWriter writer, final IProgressMonitor monitor) throws IOException {
        synchronized (lock) {
            // When mode is zero, a streaming export writes only the row store's rows. Otherwise it
            // writes those and then every row of the data source.
            if (state.isStreaming()) {
                exportFiltered(writer, monitor);
                if (DataEventListenersRegistry.mode == 0) return;
            }
            exportAll(writer, monitor);
        }
    }

    private void exportFiltered(final SplitWriter writer, final IProgressMonitor monitor) throws IOException {
        final NavigableSet<TableRow> rows = schema.getRows();
        // One progress unit per 100 rows, rounded down: 250 rows give 2 units, reported after the
        // 100th and 200th rows.
        monitor.beginTask(messages[0], rows.size() / BATCH_SIZE);
        try {
            final Iterator<TableRow> iterator = rows.iterator();
            for (int count = 0; iterator.hasNext(); ) {
                final TableRow tableRow = iterator.next();
                writer.write2(tableRow.getEntry());
                // Cancelling ends the export after the current row is written, and finally still
                // calls done.
                if (monitor.isCanceled()) return;
                if ((++count % BATCH_SIZE) == 0) {
                    monitor.worked(1);
                }
            }
        } finally {
            monitor.done();
        }
    }

    private void exportAll(final SplitWriter writer, final IProgressMonitor monitor) throws IOException {
        final int interval = 1000;
        monitor.beginTask(messages[2], dbModel.size() / interval);
        final AtomicInteger count = new AtomicInteger();
        final int start = 0;
        // Rows are loaded in chunks from row 0 up to the data source's current size and written
        // from the callback.
        loader.loadRows(start, dbModel.size(), monitor, rows -> {
            rows.forEach(tableRow -> {
                try {
                    writer.write2(tableRow.getEntry());
                    // This return only ends handling of the current row and skips its progress
                    // count.
                    if (monitor.isCanceled()) return;
                    if ((count.incrementAndGet() % interval) == 0) {
                        monitor.worked(1);
                    }
                } catch (final Exception ex) {
                    monitor.done();
                    throw new IllegalStateException(ex);
                }
            });
        });
        monitor.done();
    }

    @Override
    public IndexResult save(final IProgressMonitor monitor) throws TableModelException {
        synchronized (lock) {
            // total is the row store's count taken before any deletion; removed stays 0 when the
            // context is not ready.
            final int total = schema.getRowCount();
            int removed = 0;
            if (context.isReady()) {
                final TableQuery query = new TableQuery(state.getFilter(), state.getSort());
                removed = dbModel.deleteByFilter(query, monitor);
                settings.refreshQuietly(monitor);
                // When mode is zero, a deletion returns without notifying listeners. Otherwise,
                // and whenever the context is not ready, chart listeners receive a started event.
                if (DataEventListenersRegistry.mode == 0) return new IndexResult(total, removed);
            }
            dispatcher.notifyStarted();
            return new IndexResult(total, removed);
        }
    }

    /**
     * The writer calls this after adding or removing rows, and the next getRowIndices rebuilds the
     * list.
     */
    void markStale() {
        stale = true;
    }

    /**
     * Slot 0 names the filtered-export task, slot 1 prefixes the findLastBelow error, and slot 2
     * names the full-export task.
     */
    private static final String[] messages;
    private static final String label;

    // Decodes the string constants used by this class.
    static {
        final String[] decoded = new String[3];
        String decodedLabel = null;
        int offset = 0;
        String value = "";
        int phase = 2;
        // Each pass XORs the characters of value with a key that cycles every five positions.
        // phase then picks the target: phase 2 fills label, the default branch fills slot 0, phase
        // 0 fills slot 1, and phase 1 fills slot 2 and leaves the loop.
        decode:
        while (true) {
            final char[] charArray = value.toCharArray();
            int i = -1;
            final int length = charArray.length;
            while (length > ++i) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 2;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 75;
                        break;
                }
                charArray[i] ^= (char) key;
            }
            final String intern = new String(charArray).intern();
            switch (phase) {
                default: {
                    decoded[offset] = intern;
                    value = "";
                    offset = 1;
                    phase = 0;
                    continue;
                }
                case 0: {
                    decoded[offset] = intern;
                    value = "";
                    offset = 2;
                    phase = 1;
                    continue;
                }
                case 1: {
                    decoded[offset] = intern;
                    break decode;
                }
                case 2: {
                    decodedLabel = intern;
                    value = "";
                    offset = 0;
                    phase = -1;
                    continue;
                }
            }
        }
        label = decodedLabel;
        messages = decoded;
    }
}
