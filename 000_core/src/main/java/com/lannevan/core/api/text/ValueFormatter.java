package com.lannevan.core.api.text;

import java.util.Locale;

/** Formats amounts of data processed by a request. */
public final class ValueFormatter {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

    private ValueFormatter() {
    }

    /** A byte amount in the largest binary unit that keeps it at 1 or more, e.g. 1.5 MB. */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(Locale.ROOT, "%.1f %s", bytes / (double) (1L << (10 * unit)), UNITS[unit]);
    }
}
