package com.lannevan.ui.table.data.model.filter;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.api.filter.FilterCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable filter of a table model: the conditions a row must all meet, at most one of each
 * kind, and the flag that says whether only matching rows are shown (on) or matching rows are
 * just marked (off).
 */
public final class FilterState {

    private static final FilterState DEFAULTS = new FilterState(Collections.emptyList(), true);

    private static final FilterState EMPTY = new FilterState(Collections.emptyList(), false);

    private final List<FilterCondition> conditions;

    private final boolean enabled;

    private FilterState(final List<FilterCondition> conditions, final boolean enabled) {
        this.conditions = conditions;
        this.enabled = enabled;
    }

    /** No condition, matching rows shown only. */
    public static FilterState defaults() {
        return DEFAULTS;
    }

    /** No condition, matching rows marked. */
    public static FilterState empty() {
        return EMPTY;
    }

    /** Sets the condition, replacing the one of the same kind; a condition without values removes it. */
    public FilterState withCondition(final FilterCondition condition) {
        final List<FilterCondition> list = new ArrayList<>(conditions);
        list.removeIf(c -> c.getClass() == condition.getClass());
        if (!condition.isEmpty()) {
            list.add(condition);
        }
        return new FilterState(Collections.unmodifiableList(list), enabled);
    }

    public FilterState withFlag(final boolean enable) {
        return new FilterState(conditions, enable);
    }

    /** Whether there is no condition, so no row is matched. */
    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    public boolean matchesNothing() {
        return isEmpty();
    }

    /** Whether there are conditions, so rows are matched against them. */
    public boolean isFiltering() {
        return !isEmpty();
    }

    public boolean isApplied() {
        return isFiltering();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether only the matching rows are shown. */
    public boolean isFiltered() {
        return enabled && isFiltering();
    }

    public boolean isActive() {
        return isFiltered();
    }

    /** Whether the entry meets every condition. */
    public boolean accepts(final SplitEntry entry) {
        return conditions.stream().allMatch(c -> c.accepts(entry));
    }

    public void accept(final FilterVisitor visitor) {
        conditions.forEach(c -> c.accept(visitor));
    }
}
