package com.lannevan.ui.util.format;

import com.lannevan.ui.labels.DateFormatter;

import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Texts of the file listing columns.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** @param millis modification time in milliseconds since the epoch; 0 or less for unknown */
    public static String formatDate(long millis) {
        return millis <= 0 ? "" : DateFormatter.INSTANCE.format(new Date(millis));
    }

    /** @param bytes file size, e.g. "12 KB"; empty for an unknown (negative) size */
    public static String formatSize(long bytes) {
        return bytes < 0 ? "" : FileUtils.byteCountToDisplaySize(bytes);
    }
}
