package com.lannevan.ui.labels;

import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Date texts of the user interface.
 */
public final class DateFormatter {

    /** Display form of a date and time, e.g. {@code 2024-05-01 13:45:12}. */
    public static final FastDateFormat INSTANCE = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    private static final FastDateFormat FILE_NAME_FORMAT = FastDateFormat.getInstance("yyyyMMdd-HHmmss");

    private DateFormatter() {
    }

    /** Time stamp for file names, e.g. {@code 20240501-134512}. */
    public static String format(Date date) {
        return FILE_NAME_FORMAT.format(date);
    }

    /** Display texts of dates that may be missing. */
    public static final class Formats {

        private Formats() {
        }

        /** @return the display form, or an empty text for no date */
        public static String format(Date date) {
            return date == null ? "" : INSTANCE.format(date);
        }
    }
}
