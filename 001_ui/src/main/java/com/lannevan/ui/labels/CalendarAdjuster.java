package com.lannevan.ui.labels;

import java.util.Calendar;

/**
 * Truncates a calendar to the precision of a date pattern ({@link java.text.SimpleDateFormat} letters): the
 * milliseconds, seconds, minutes and hours the pattern does not show are set to zero, so that a time entered
 * through the pattern means the start of the shown period.
 */
public class CalendarAdjuster {

    private final String fields;

    /** @param pattern the date pattern; quoted literals in it are ignored */
    public CalendarAdjuster(String pattern) {
        this.fields = pattern == null ? "" : pattern.replaceAll("'[^']*'?", "");
    }

    /** @return a truncated copy of the calendar */
    public Calendar adjust(Calendar calendar) {
        Calendar result = (Calendar) calendar.clone();
        if (fields.trim().isEmpty()) {
            return result;
        }
        clearUnless("S", result, Calendar.MILLISECOND);
        clearUnless("s", result, Calendar.SECOND);
        clearUnless("m", result, Calendar.MINUTE);
        clearUnless("HhKk", result, Calendar.HOUR_OF_DAY);
        return result;
    }

    private void clearUnless(String letters, Calendar calendar, int field) {
        for (char letter : letters.toCharArray()) {
            if (fields.indexOf(letter) >= 0) {
                return;
            }
        }
        calendar.set(field, 0);
    }
}
