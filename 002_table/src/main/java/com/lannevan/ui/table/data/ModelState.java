/*
 * Holds the filter, sort and streaming flag that drive queries against the database data source.
 * The fields are volatile, so getters read them without the lock. Each setter takes the shared
 * lock; outside streaming it pushes the new query to the data source through applyState and
 * refreshes the loader. While streaming, filter changes reach only the row store.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.table.data.api.ModelSettings;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableQuery;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.data.api.filter.FilterCondition;
import com.lannevan.ui.table.data.model.filter.FilterState;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

class ModelState extends DataModelBase implements ModelSettings {
    private static final Logger LOG = Logger.getLogger(ModelState.class);

    private volatile FilterState filter = FilterState.defaults();
    private volatile SortSettings sort = SortSettings.defaults();
    private volatile boolean streaming;

    ModelState(final TableModelCore context) {
        super(context);
    }

    @Override
    public boolean isStreaming() {
        return streaming;
    }

    @Override
    public void setStreaming(final boolean enable, final IProgressMonitor monitor) {
        synchronized (lock) {
            // Setting the current value again does nothing. Only switching streaming off
            // re-queries the data source.
            if (streaming != enable) {
                streaming = enable;
                if (!enable) {
                    applyState(monitor);
                    // After re-filtering, the data source may hold fewer rows than the cursor's
                    // offset, so the cursor returns to offset 0 before the loader refreshes.
                    if (cache.getOffset().isAfter(dbModel.size())) {
                        cache.seekOffset(RowOffset.of(0), monitor);
                    }
                    settings.refreshQuietly(monitor);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        // Returns false only while streaming and the context is not up to date.
        if (isStreaming()) {
            if (!context.isUpToDate()) return false;
        }
        return true;
    }

    @Override
    public SortSettings getSort() {
        return sort;
    }

    @Override
    public void setSearch(final String term, final boolean ascending, final IProgressMonitor monitor) {
        adapter.setSearchTerm(term);
        synchronized (lock) {
            this.sort = sort.withTerm(term).withAscending(ascending);
            if (!streaming) {
                applyState(monitor);
            }
            // When streaming or up to date, the row store gets only the new sort, and is also
            // cleared and reloaded when mode is non-zero. Otherwise it is always cleared,
            // re-sorted and reloaded.
            if (streaming || context.isUpToDate()) {
                schema.setSort(sort);
                if (DataEventListenersRegistry.mode != 0) {
                    schema.clear();
                    schema.setSort(sort);
                    settings.refreshQuietly(monitor);
                }
            }
            else {
                schema.clear();
                schema.setSort(sort);
                settings.refreshQuietly(monitor);
            }
        }
        dispatcher.notifyStarted();
    }

    @Override
    public FilterState getFilter() {
        return filter;
    }

    @Override
    public void setFilter(final FilterCondition condition, final IProgressMonitor monitor) {
        synchronized (lock) {
            filter = filter.withCondition(condition);
            schema.setFilter(filter);
            if (!streaming) {
                applyState(monitor);
                // A cancelled monitor skips the loader refresh, but the new filter stays set.
                if (monitor.isCanceled()) return;
                settings.refreshQuietly(monitor);
            }
        }
    }

    @Override
    public void setFilterFlag(final boolean enable, final IProgressMonitor monitor) {
        synchronized (lock) {
            filter = filter.withFlag(enable);
            schema.setFilter(filter);
            if (!streaming) {
                applyState(monitor);
                if (!monitor.isCanceled()) {
                    settings.refreshQuietly(monitor);
                }
            }
        }
    }

    /**
     * Data source errors are logged and passed to the registry's error handlers instead of being
     * thrown, so callers go on with their refresh. The lock is reentrant, so setters that already
     * hold it can call this.
     */
    private void applyState(final IProgressMonitor monitor) {
        synchronized (lock) {
            try {
                final TableQuery query = new TableQuery(filter, sort);
                dbModel.applyFilter(query, monitor);
            } catch (final TableModelException ex) {
                LOG.error(ex.getMessage(), ex);
                listenerRegistry.notifyErrors(ex);
            }
        }
    }

    /**
     * Restores the default filter and sort without taking the lock. It does not change the
     * streaming flag or the data source.
     */
    void reset() {
        this.filter = FilterState.defaults();
        this.sort = SortSettings.defaults();
    }
}
