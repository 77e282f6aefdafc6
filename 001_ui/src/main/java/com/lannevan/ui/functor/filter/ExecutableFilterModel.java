/*
 * Base for filter models that carry a user value and a resolved execution time frame. Subclasses
 * supply the type and string-value accessors. This class stores the execution filter and announces
 * changes through its StringAndTimeFilterListeners. setExecutionFilter fires only when the new
 * filter differs under equals, so setting null twice or an equal filter again produces no event.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.search.time.TimeFrameFilter;

import java.util.Objects;

public abstract class ExecutableFilterModel extends AbstractFilterModel implements Applicable {

    private final StringAndTimeFilterListeners valueListeners = new StringAndTimeFilterListeners();
    private TimeFrameFilter executionFilter;

    public StringAndTimeFilterListeners getValueListeners() {
        return valueListeners;
    }

    public abstract void setType(FilterKind type);

    public abstract boolean isValueSet();

    public abstract String getValue();

    public abstract void setValue(String value);

    /**
     * Package-private: code outside this package can set the execution filter but not read it
     * back.
     */
    TimeFrameFilter getExecutionFilter() {
        return executionFilter;
    }

    @Override
    public void setExecutionFilter(TimeFrameFilter executionFilter) {
        // Objects.equals covers null on either side, so clearing an already cleared filter fires
        // nothing.
        if (!Objects.equals(this.executionFilter, executionFilter)) {
            this.executionFilter = executionFilter;
            getValueListeners().fireFilterChanged(executionFilter);
        }
    }

}
