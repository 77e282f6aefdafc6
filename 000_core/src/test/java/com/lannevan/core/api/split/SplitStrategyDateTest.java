/*
 * Tests RegexTranslator, which turns SimpleDateFormat patterns into regexes, and the SplitStrategy
 * built on it. The strategy uses its date regex to find a date inside a line and parse it, and
 * uses its entry delimiter to cut text into entries. NULL_SPLIT_STRATEGY splits by line.
 */
package com.lannevan.core.api.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.api.split.regex.RegexTranslator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;

public class SplitStrategyDateTest {

    @Test
    public void datePatternsTranslateToMatchingRegexes() {
        // Quoted text such as 'T' stays literal. MM requires two digits, so month "3" does not
        // match.
        String regex = RegexTranslator.translate("yyyy-MM-dd'T'HH:mm:ss,SSS", Locale.US);
        assertTrue(Pattern.matches(regex, "2024-03-05T10:11:12,123"));
        assertFalse(Pattern.matches(regex, "2024-3-05T10:11:12,123"));
        String dayOfYear = RegexTranslator.translate("yyyy-DD HH:mm:ss.SS", Locale.US);
        // The expected text comes from SimpleDateFormat itself, using a fixed instant in the
        // default time zone. This checks day of year (DD) and the two-digit SS against real
        // formatter output.
        assertTrue(Pattern.matches(dayOfYear,
                new SimpleDateFormat("yyyy-DD HH:mm:ss.SS").format(new Date(1715000000123L))));
        // 'o''clock' is a quoted literal containing an escaped quote. MMMM requires the full month
        // name in the given locale, so "Mar" does not match.
        String names = RegexTranslator.translate("EEE, d MMMM yyyy h 'o''clock' a", Locale.US);
        assertTrue(Pattern.matches(names, "Tue, 5 March 2024 9 o'clock PM"));
        assertFalse(Pattern.matches(names, "Tue, 5 Mar 2024 9 o'clock PM"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPatternLettersAreRejected() {
        // q is not a SimpleDateFormat pattern letter, so translation throws instead of producing a
        // regex.
        RegexTranslator.translate("yyyy-qq", Locale.US);
    }

    @Test
    public void theStrategyFindsAndParsesTheDateOfAnEntry() throws Exception {
        // The date regex of a built strategy is the translation of its pattern and locale.
        SplitStrategy strategy = SplitStrategy.factory().withPattern("dd MMM yyyy HH:mm").withLocale(Locale.US).build();
        assertEquals(RegexTranslator.translate("dd MMM yyyy HH:mm", Locale.US), strategy.getDateRegex());
        // parseDate finds the date within the surrounding text. The expected Date is the same
        // moment written in another format, and both are read in the default time zone.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("05.03.2024 10:11"),
                strategy.parseDate("[main] 05 Mar 2024 10:11 INFO started"));
        assertNull(strategy.parseDate("no date here"));
    }

    @Test
    public void entriesAreCutAtTheDelimiter() {
        String text = "2024 a\n  more\n2024 b\n";
        // With BEGINNING, each line matching the regex starts a new entry. The indented line stays
        // with the entry before it, and line breaks are kept.
        SplitStrategy beginning = SplitStrategy.factory()
                .entryDelimiter("^\\d{4} ", EntryDelimiterType.REGEX, EntryDelimiterLocation.BEGINNING).build();
        assertEquals(Arrays.asList("2024 a\n  more\n", "2024 b\n"), beginning.splitEntries(text));
        SplitStrategy end = SplitStrategy.factory()
                .entryDelimiter(";", EntryDelimiterType.STRING, EntryDelimiterLocation.END).build();
        // With END, the ";" closes an entry and stays with it. The text left after the last
        // delimiter, " c", becomes a final entry.
        assertEquals(Arrays.asList("a;", "b;", " c"), end.splitEntries("a;b; c"));
        // The null strategy gives one entry per line without its line break, and no empty entry
        // after the final newline.
        assertEquals(Arrays.asList("2024 a", "  more", "2024 b"), SplitStrategy.NULL_SPLIT_STRATEGY.splitEntries(text));
    }
}
