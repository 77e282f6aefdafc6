package com.lannevan.ui.table.data.model.filter;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.table.data.api.filter.FilterCondition;

/**
 * Compares the row text with the value selected in the table: rows containing the first value,
 * or, when the selection uses the second value, rows not containing it. The values are taken
 * when the filter is made, so later changes of the selection do not alter it.
 */
public class SelectionFilter implements FilterCondition {

    private final boolean firstValue;

    private final String first;

    private final String second;

    public SelectionFilter(final FilterSelection selection) {
        this.firstValue = selection.usesFirstValue();
        this.first = selection.getFirstValue();
        this.second = selection.getSecondValue();
    }

    public boolean usesFirstValue() {
        return firstValue;
    }

    public String getFirstValue() {
        return first;
    }

    public String getSecondValue() {
        return second;
    }

    @Override
    public void accept(final FilterVisitor visitor) {
        visitor.visitComparison(this);
    }

    @Override
    public boolean accepts(final SplitEntry entry) {
        final String text = entry.getDescription();
        final boolean contains = text != null && text.contains(firstValue ? first : second);
        return firstValue == contains;
    }
}
