package com.lannevan.core.api.data;

/**
 * Byte range [lowerBound, upperBound) of a data path to fetch entries from.
 */
public class EntryRange {

    private final long lowerBound;

    private final long upperBound;

    public EntryRange(long lowerBound, long upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public long getLowerBound() {
        return lowerBound;
    }

    public long getUpperBound() {
        return upperBound;
    }
}
