package com.lannevan.ui.table.data.model;

/**
 * Immutable sort of a table model: the sort column (null for the default one) and the direction.
 * The search term set on a model names the column it is sorted by.
 */
public final class SortSettings {

    private static final SortSettings DEFAULTS = new SortSettings(null, true);

    private final String column;

    private final boolean ascending;

    private SortSettings(final String column, final boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public static SortSettings defaults() {
        return DEFAULTS;
    }

    public String getColumn() {
        return column;
    }

    public String column() {
        return column;
    }

    public boolean getDirection() {
        return ascending;
    }

    public SortSettings withColumn(final String column) {
        return new SortSettings(column, ascending);
    }

    public SortSettings withTerm(final String term) {
        return withColumn(term);
    }

    public SortSettings withAscending(final boolean ascending) {
        return new SortSettings(column, ascending);
    }
}
