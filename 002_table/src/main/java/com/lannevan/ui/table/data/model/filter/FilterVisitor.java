package com.lannevan.ui.table.data.model.filter;

/**
 * Visits the conditions of a {@link FilterState}, one call per condition kind.
 */
public interface FilterVisitor {

    void visitComparison(SelectionFilter filter);

    void visitInList(ListFilter filter);

    void visitDateRange(ValueFilter filter);
}
