/*
 * Visitor with one method per filter kind, called from each filter's accept. visitGrouping
 * receives only the group, so walking its grouped filters is up to the implementation.
 */
package com.lannevan.core.api.filter;

import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;

public interface FilterVisitor {

    void visitEmpty(EmptyFilter filter);

    void visitGrouping(GroupingFilter filter);

    void visitText(TextFilter filter);

    void visitTimeFrame(TimeFrameFilter filter);

    void visitTimeOffset(TimeOffsetFilter filter);

    void visitCurrentTimeUnit(CurrentTimeUnitFilter filter);
}
