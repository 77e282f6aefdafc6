/*
 * Applies row additions and removals to the row store and the database data source under the
 * shared lock. It then marks the row index cache stale and notifies chart listeners after the lock
 * is released.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.data.api.ModelWriter;
import com.lannevan.ui.table.data.api.ModelSettings;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableQuery;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.filter.FilterState;
import com.lannevan.ui.table.db.ChangeSummary;
import com.lannevan.ui.table.db.DbDataModelFactory;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

class DataModelWriter extends DataModelBase implements ModelWriter {

    private final ModelSettings state;
    private final RowIndexCache index;

    DataModelWriter(final TableModelCore context, final ModelSettings state, final RowIndexCache index) {
        super(context);
        this.state = state;
        this.index = index;
    }

    @Override
    public void addRows(final List<TableRow> rows) throws TableModelException {
        ApplicationTrace.enter(rows.size());
        synchronized (lock) {
            // These early returns leave without changing any state and without notifying
            // listeners.
            if (!DbDataModelFactory.isReady()) {
                return;
            }
            if (context.isDisposed()) {
                return;
            }
            // Rows go into the row store only while the context is up to date or the cursor has no
            // offset yet.
            if (context.isUpToDate() || cache.getOffset().isEmpty()) {
                schema.insert(rows);
            }
            if (context.isReady()) {
                final ChangeSummary count = dbModel.computeChanges(rows);
                // The cursor moves only for a positive change count; zero leaves it where it is.
                if (count.count > 0) {
                    cache.seekIndex(count.count, new NullProgressMonitor());
                }
            }
            settings.cancelPending();
            // Forces the next getRowIndices call to rebuild its list.
            index.markStale();
        }
        // Listeners run after the lock is released, so a listener that calls back into the model
        // does not run while this thread holds the lock.
        context.getNotifier().notifyRowsAdded(rows);
        ApplicationTrace.exit();
    }

    @Override
    public void removeRows(final List<TableRow> rows) throws TableModelException {
        synchronized (lock) {
            if (context.isReady()) {
                deleteRows(rows);
            }
            schema.remove(rows);
            if (context.isReady()) {
                settings.refreshQuietly(new NullProgressMonitor());
            }
            index.markStale();
        }
        dispatcher.notifyRowsRemoved(rows);
    }

    private void deleteRows(final List<TableRow> rows) throws TableModelException {
        // In streaming mode the rows are first applied with default filter and sort. When mode is
        // zero that is the only call; otherwise the current filter and sort are applied as well.
        if (state.isStreaming()) {
            dbModel.applyChanges(rows, new TableQuery(FilterState.defaults(), SortSettings.defaults()));
            if (DataEventListenersRegistry.mode == 0) return;
        }
        dbModel.applyChanges(rows, new TableQuery(state.getFilter(), state.getSort()));
    }
}
