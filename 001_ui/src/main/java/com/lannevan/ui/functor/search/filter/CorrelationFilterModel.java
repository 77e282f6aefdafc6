/*
 * Turns a fixed list of values into a filter model whose core form is an OR group of
 * case-sensitive contains filters. The list is copied at construction and never changed, so
 * isEmpty, isValid and toPojo all read the same snapshot. The model has no filter kind, ignores
 * visitors and execution time frames, and reports itself as allowed while monitoring.
 */
package com.lannevan.ui.functor.search.filter;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.functor.filter.AbstractFilterModel;
import com.lannevan.ui.functor.filter.FilterKind;
import com.lannevan.ui.functor.filter.FilterModelVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Filter built from entries selected in a result table: keeps the entries that contain any of the values taken
 * from them (e.g. a thread or session id).
 */
public class CorrelationFilterModel extends AbstractFilterModel {

    private final List<String> values;

    public CorrelationFilterModel(final List<String> values) {
        // The copy means that later changes to the caller's list do not reach this model.
        this.values = new ArrayList<>(values);
    }

    @Override
    public GroupingFilter toPojo() {
        final GroupingFilter filter = new GroupingFilter();
        // Example: values [t1, t2] give OR(contains t1, contains t2), so an entry containing
        // either value matches, with case counting; an empty list gives an empty OR group.
        filter.add(Operation.OR, values.stream().map(v -> new ContainsFilter(v, true)).collect(Collectors.toList()));
        // The group carries this model's id, which links the built filter to its model.
        filter.setId(getId());
        return filter;
    }

    @Override
    public CorrelationFilterModel cloneModel() {
        // The constructor copies the list again, so the clone and the original never share it; the
        // name and the enabled flag are copied by hand.
        final CorrelationFilterModel clone = new CorrelationFilterModel(values);
        clone.setName(getName());
        clone.setEnabled(isEnabled());
        return clone;
    }

    @Override
    public FilterKind getType() {
        // No FilterKind applies, so callers that read the type get null.
        return null;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean isAllowedForMonitoring() {
        return true;
    }

    @Override
    public boolean isValid() {
        return !isEmpty();
    }

    /**
     * Left empty, so visitors are never called back for this model.
     */
    @Override
    public void accept(final FilterModelVisitor visitor) {
    }

    /**
     * Left empty, so an execution time frame never narrows this filter.
     */
    @Override
    public void setExecutionFilter(final TimeFrameFilter filter) {
    }
}
