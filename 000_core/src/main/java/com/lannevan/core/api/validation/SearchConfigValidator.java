/*
 * Walks every filter of a search configuration with a visitor and throws a UserException at the
 * first one that cannot be used: an invalid text pattern, a time frame whose start lies after its
 * end, or an offset that is not positive. Grouping filters are entered recursively, so nested
 * filters are checked in their group's order. Empty filters and current-time-unit filters pass
 * unchecked.
 */
package com.lannevan.core.api.validation;

import com.lannevan.core.api.UserException;
import com.lannevan.core.api.filter.EmptyFilter;
import com.lannevan.core.api.filter.FilterVisitor;
import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.filter.text.regex.RegexFilter;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;
import com.lannevan.core.api.filter.validation.FilterValidationLogic;
import com.lannevan.core.api.filter.validation.regex.RegexFilterValidationLogic;
import com.lannevan.core.api.filter.validation.wildcard.WildcardFilterValidationLogic;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;

/** Checks a search configuration before a search starts. */
public final class SearchConfigValidator {

    private SearchConfigValidator() {
    }

    /** Throws a UserException that tells the first invalid filter of the configuration. */
    public static void validate(SearchConfig config) {
        config.accept(new FilterVisitor() {
            @Override
            public void visitEmpty(EmptyFilter filter) {
            }

            @Override
            public void visitGrouping(GroupingFilter filter) {
                // Passes this same visitor down, so groups nested to any depth are checked.
                filter.getGroupedFilters().forEach(f -> f.accept(this));
            }

            @Override
            public void visitText(TextFilter filter) {
                // Empty text filters are skipped without checking a pattern.
                if (filter.isEmpty()) {
                    return;
                }
                // RegexFilter patterns get regex validation; every other text filter is checked as
                // a wildcard pattern.
                FilterValidationLogic logic = filter instanceof RegexFilter
                        ? new RegexFilterValidationLogic(filter.getPattern())
                        : new WildcardFilterValidationLogic(filter.getPattern());
                if (!logic.isValid()) {
                    throw new UserException("Invalid filter '" + filter.getPattern() + "': " + logic.getMessage());
                }
            }

            @Override
            public void visitTimeFrame(TimeFrameFilter filter) {
                TimeFrame frame = filter.getFrame();
                // An open bound on either side passes, and equal start and end pass too, since
                // after is strict.
                if (frame.getFrom() != null && frame.getTo() != null && frame.getFrom().after(frame.getTo())) {
                    throw new UserException("The start of the time frame lies after its end");
                }
            }

            @Override
            public void visitTimeOffset(TimeOffsetFilter filter) {
                // Zero is rejected along with negative offsets.
                if (filter.getOffset() <= 0) {
                    throw new UserException("The time offset must be positive");
                }
            }

            @Override
            public void visitCurrentTimeUnit(CurrentTimeUnitFilter filter) {
            }
        });
    }
}
