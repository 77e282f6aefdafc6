package com.lannevan.ui.table.data.api.filter;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.filter.FilterVisitor;

/**
 * One condition of a table filter. The database applies it through a {@link FilterVisitor} that
 * turns it into SQL; rows held in memory are tested with {@link #accepts(SplitEntry)}.
 */
public interface FilterCondition {

    void accept(FilterVisitor visitor);

    boolean accepts(SplitEntry entry);

    /** A condition without values restricts nothing and is dropped from the filter. */
    default boolean isEmpty() {
        return false;
    }
}
