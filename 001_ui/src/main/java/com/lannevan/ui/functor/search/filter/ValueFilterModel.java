/*
 * Wraps one picked string as a filter model whose core form is a single case-sensitive contains
 * filter carrying the model's id. A null or zero-length value makes the model empty and invalid.
 * Like the correlation model, it has no kind, ignores visitors and execution frames, and reports
 * itself as allowed while monitoring.
 */
package com.lannevan.ui.functor.search.filter;

import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.functor.filter.AbstractFilterModel;
import com.lannevan.ui.functor.filter.FilterKind;
import com.lannevan.ui.functor.filter.FilterModelVisitor;

import org.apache.commons.lang3.StringUtils;

/** Filter on a value picked in a result table: keeps the entries that contain it. */
public class ValueFilterModel extends AbstractFilterModel {

    private final String value;

    public ValueFilterModel(final String value) {
        this.value = value;
    }

    @Override
    public ContainsFilter toPojo() {
        // Example: the value ERR matches entries containing ERR but not err, because the true flag
        // makes the match case sensitive.
        final ContainsFilter filter = new ContainsFilter(value, true);
        filter.setId(getId());
        return filter;
    }

    @Override
    public ValueFilterModel cloneModel() {
        // Only the value passes through the constructor, so the name and the enabled flag are
        // copied by hand.
        final ValueFilterModel clone = new ValueFilterModel(value);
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
        // StringUtils.isEmpty counts both null and zero-length values as empty, and isValid is its
        // negation.
        return StringUtils.isEmpty(value);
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
