/*
 * Carries the outcome of a search as either a success, holding the searched path and a sorted copy
 * of the result paths, or an error message. The two static factories are the only way to build
 * one, and hasDataSource and hasErrorMessage tell the two cases apart.
 */
package com.lannevan.ui.controller;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.search.SearchResult;
import com.lannevan.ui.comparators.PathComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryResult {

    private final DataPath dataSource;
    private final List<DataPath> dataSources;
    private final String errorMessage;

    public static QueryResult fromSearchResult(SearchResult searchResult) {
        // The search result's paths are copied before sorting, so the SearchResult's own
        // collection is not reordered.
        List<DataPath> dataSources = new ArrayList<>(searchResult.getPaths());
        Collections.sort(dataSources, new PathComparator());
        return new QueryResult(searchResult.getPath(), dataSources, null);
    }

    /**
     * An error result has a null data source and a null path list, so callers must check
     * hasDataSource before using getDataSources.
     */
    public static QueryResult fromError(Throwable error) {
        return new QueryResult(null, null, extractMessage(error));
    }

    private QueryResult(DataPath dataSource, List<DataPath> dataSources, String errorMessage) {
        this.dataSource = dataSource;
        this.dataSources = dataSources;
        this.errorMessage = errorMessage;
    }

    public DataPath getDataSource() {
        return dataSource;
    }

    public List<DataPath> getDataSources() {
        return dataSources;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasErrorMessage() {
        return (errorMessage != null) && !errorMessage.isEmpty();
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    /**
     * Walks the cause chain and returns the first non-null message, falling back to the simple
     * class name of the deepest throwable. For example, a RuntimeException with no message
     * wrapping an IOException("disk full") yields "disk full". An IllegalStateException with no
     * message and no cause yields "IllegalStateException".
     */
    private static String extractMessage(Throwable error) {
        Preconditions.checkNotNull(error);
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        if (error.getCause() != null) {
            return extractMessage(error.getCause());
        }
        return error.getClass().getSimpleName();
    }
}
