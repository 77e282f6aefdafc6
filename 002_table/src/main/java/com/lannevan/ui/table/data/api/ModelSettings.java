/*
 * Declares a model's streaming flag, sort and filter state and the search, filter and streaming
 * setters, which take a progress monitor.
 */
package com.lannevan.ui.table.data.api;

import com.lannevan.ui.table.data.api.filter.FilterCondition;
import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.filter.FilterState;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Streaming, sort, search and filter state of a table model.
 */
public interface ModelSettings {

    boolean isStreaming();

    void setStreaming(boolean streaming, IProgressMonitor monitor);

    boolean isReady();

    SortSettings getSort();

    void setSearch(String term, boolean ascending, IProgressMonitor monitor);

    FilterState getFilter();

    void setFilter(FilterCondition condition, IProgressMonitor monitor);

    /**
     * SetFilterMatchesOnlyAction passes its matchesOnly flag here, from a job it submits.
     */
    void setFilterFlag(boolean enable, IProgressMonitor monitor);
}
