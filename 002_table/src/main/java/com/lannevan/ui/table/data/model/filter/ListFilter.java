/*
 * Converts nothing; it tests the name of each entry's source against the held list, and
 * FilterState drops the filter instead of adding it when the list is empty.
 */
package com.lannevan.ui.table.data.model.filter;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.api.filter.FilterCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps only the rows whose source is one of the listed names.
 */
public class ListFilter implements FilterCondition {

    private final List<String> ids;

    public ListFilter(final List<String> ids) {
        // Copies the given list, so later changes by the caller do not alter the filter, and wraps
        // the copy so getIds cannot change it either.
        this.ids = Collections.unmodifiableList(new ArrayList<>(ids));
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    public void accept(final FilterVisitor visitor) {
        visitor.visitInList(this);
    }

    @Override
    public boolean accepts(final SplitEntry entry) {
        return ids.contains(entry.getSource().getName());
    }

    @Override
    public boolean isEmpty() {
        return ids.isEmpty();
    }
}
