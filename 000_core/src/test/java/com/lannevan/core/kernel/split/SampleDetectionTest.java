/*
 * Tests format detection on sample text. SplitService2 finds the date format shared by most lines
 * and also one selected date, giving the format as input, a matching regex as output, and the
 * locale for month names. DelimiterFinder finds a field delimiter that every line contains.
 */
package com.lannevan.core.kernel.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.kernel.detection.delimiter.DelimiterFinder;
import com.lannevan.core.kernel.split.service.SplitResult;
import com.lannevan.core.kernel.split.service.SplitService2;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.local.source.LocalDataSource;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;

public class SampleDetectionTest {

    /**
     * Detection is bound to the local data source. JUnit makes a new instance for each test.
     */
    private final SplitService2 detector = SplitService2.forSource(LocalDataSource.getInstance());

    @Test
    public void theDateFormatOfMostLinesIsFound() {
        // Two of the three lines start with the same date and the stack trace line has none. The
        // "12:00:00" inside the third line must not change the result.
        SplitResult result = detector.splitTexts(Arrays.asList("2024-03-15 10:00:00,123 INFO [main] started",
                "\tat Shop.place(Shop.java:10)", "2024-03-15 10:00:01,456 WARN [main] slow, 12:00:00 expected"));

        assertTrue(result.isSuccess());
        assertEquals("yyyy-MM-dd HH:mm:ss,SSS", result.getInput());
        assertTrue(Pattern.compile(result.getOutput()).matcher("2024-03-15 10:00:00,123").matches());
    }

    @Test
    public void aSelectedDateWithMonthNamesGetsItsFormatAndLocale() {
        // The abbreviated month name needs a locale, reported as English. The +0100 offset maps to
        // Z, and the spaces around the date are tolerated.
        SplitResult result = detector.splitText(" 15/Mar/2024:14:07:59 +0100 ");

        assertEquals("dd/MMM/yyyy:HH:mm:ss Z", result.getInput());
        assertEquals(Locale.ENGLISH, result.getLocale());
        assertFalse(detector.splitText("no date here").isSuccess());
    }

    @Test
    public void theDelimiterEveryLineSharesIsFound() {
        DelimiterFinder finder = new DelimiterFinder(new CancellationToken());

        // "|" occurs in every line, while spaces do not. The third sample still counts although it
        // spans two lines.
        DelimiterFinder.Result found = finder.find(Arrays.asList("a|b|c d", "1|2|3", "x y|z|w\ncontinued"));
        DelimiterFinder.Result none = finder.find(Arrays.asList("free text", "more free text here"));

        assertEquals("|", found.getDelimiter());
        assertFalse(none.isFound());
    }
}
