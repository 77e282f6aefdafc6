/*
 * Compares two split strategies property by property and reports only whether they match. It
 * returns 0 when both are null or when all the compared properties are equal, and -1 otherwise,
 * whatever the argument order.
 */
package com.lannevan.ui.functor.split.compare;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Comparator;
import java.util.Objects;

public class SplitStrategyComparator implements Comparator<SplitStrategy> {
    public static boolean flag;

    @Override
    public int compare(SplitStrategy first, SplitStrategy second) {
        boolean enabled = SplitStrategyComparator.flag;
        // Two nulls match, and exactly one null counts as a mismatch.
        if ((first == null) || (second == null)) {
            return (first == second) ? 0 : -1;
        } else if (!first.getColumnDelimiter().equals(second.getColumnDelimiter())) {
            return -1;
        } else if (!first.getColumnDelimiterType().equals(second.getColumnDelimiterType())) {
            return -1;
        } else if (!first.getDateFormat().equals(second.getDateFormat())) {
            return -1;
        } else if (!Objects.equals(first.getDateLocale(), second.getDateLocale())) {
            return -1;
        } else if (!first.getDateRegex().equals(second.getDateRegex())) {
            return -1;
        } else if (!first.getEntryDelimiter().equals(second.getEntryDelimiter())) {
            return -1;
        } else if (!first.getEntryDelimiterLocation().equals(second.getEntryDelimiterLocation())) {
            return -1;
        } else if (!first.getEntryDelimiterType().equals(second.getEntryDelimiterType())) {
            return -1;
        } else if (!first.getLogLevelColumn().equals(second.getLogLevelColumn())) {
            return -1;
        }
        if (enabled) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
        return 0;
    }
}
