package com.lannevan.ui.table.data.api;

/**
 * Result of saving a model: rows held before the save and rows removed by it.
 */
public class IndexResult {

    public final int total;

    public final int removed;

    public IndexResult(final int total, final int removed) {
        this.total = total;
        this.removed = removed;
    }
}
