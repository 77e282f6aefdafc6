/*
 * Checks that CalendarAdjuster clears every calendar field below the finest one its date pattern
 * shows.
 */
package com.lannevan.ui.labels;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CalendarAdjusterTest {

    /**
     * Fixes the date so only the time fields differ between the expected and the adjusted
     * calendar.
     */
    private static Calendar at(int hour, int minute, int second, int millis) {
        Calendar calendar = new GregorianCalendar(2024, Calendar.MAY, 1, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar;
    }

    @Test
    public void dropsTheFieldsThePatternDoesNotShow() {
        assertEquals(at(13, 45, 0, 0), new CalendarAdjuster("yyyy-MM-dd HH:mm").adjust(at(13, 45, 12, 345)));
        // The letters inside the quoted 'Hms' are literal text, so all four time fields are
        // expected to be zero.
        assertEquals(at(0, 0, 0, 0), new CalendarAdjuster("dd.MM.yyyy 'Hms'").adjust(at(13, 45, 12, 345)));
        assertEquals(at(13, 45, 12, 345), new CalendarAdjuster("HH:mm:ss.SSS").adjust(at(13, 45, 12, 345)));
    }
}
