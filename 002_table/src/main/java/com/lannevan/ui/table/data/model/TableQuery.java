/*
 * Bundles a filter state and sort settings into one value; the constructor stores both as given,
 * null included, and the getters return them.
 */
package com.lannevan.ui.table.data.model;

import com.lannevan.ui.table.data.model.filter.FilterState;

public class TableQuery {
    private final FilterState filter;
    private final SortSettings sort;

    public TableQuery(final FilterState filter, final SortSettings sort) {
        this.filter = filter;
        this.sort = sort;
    }

    public FilterState getFilter() {
        return filter;
    }

    public SortSettings getSort() {
        return sort;
    }
}
