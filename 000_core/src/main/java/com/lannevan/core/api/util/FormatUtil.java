package com.lannevan.core.api.util;

/** Formats counts and durations for status messages. */
public final class FormatUtil {

    private FormatUtil() {
    }

    public static String formatCount(long count) {
        return FormatUtils.formatNumber(count);
    }

    public static String formatDuration(long millis) {
        return FormatUtils.formatDuration(millis);
    }
}
