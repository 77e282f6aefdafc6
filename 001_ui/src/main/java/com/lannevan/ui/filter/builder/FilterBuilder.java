package com.lannevan.ui.filter.builder;

import com.lannevan.ui.k.a.DateTimeFilterChecker;

/**
 * Asks, before a date-time filter is built from selected entries, whether the filter format may be used.
 */
public class FilterBuilder {

    private final DateTimeFilterChecker checker = new DateTimeFilterChecker();

    /** @return whether the user accepts the date-time filter format (or no question was needed) */
    public boolean confirm(String dateTimeFormat) {
        return checker.isDateTimeFilterConfirmed(dateTimeFormat);
    }

    public boolean isCanceled(String dateTimeFormat) {
        return !confirm(dateTimeFormat);
    }
}
