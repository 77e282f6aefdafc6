package com.lannevan.core.api.util;

import java.text.NumberFormat;

import org.apache.commons.lang3.time.DurationFormatUtils;

/** Formats numbers and durations for status messages. */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** The number with grouping separators of the default locale, e.g. 1,234,567. */
    public static String formatNumber(long number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    /** A duration in milliseconds as H:mm:ss.SSS. */
    public static String formatDuration(long millis) {
        return DurationFormatUtils.formatDuration(Math.max(0, millis), "H:mm:ss.SSS");
    }
}
