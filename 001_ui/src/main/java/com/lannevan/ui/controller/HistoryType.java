package com.lannevan.ui.controller;

/**
 * Kinds of remembered texts, each with the number of texts kept.
 */
public enum HistoryType {
    localsearch(20), wildcard(10), dirfilter(10);

    private final int maxEntries;

    HistoryType(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public int getMaxEntries() {
        return maxEntries;
    }
}
