/*
 * Checks that the shared SplitService turns raw content into a GroupingEntry of StructuredEntry
 * rows, one row per log entry. A layout pattern gives named columns, and a continuation line stays
 * with the entry before it. A plain delimiter gives columns numbered from 1. In both cases the log
 * level is read from the trimmed column value.
 */
package com.lannevan.core.service;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.service.spring.ServiceBeanExporter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SplitServiceTest {

    private final SplitService service = ServiceBeanExporter.getBean(SplitService.class);

    @Test
    public void aColumnPatternSplitsEntriesIntoNamedColumns() {
        // The layout tokens map in order to the keys DATE, LEVEL, THREAD, LOGGER and MESSAGE. The
        // padded level "WARN " must come back trimmed, and the bracketed thread keeps its inner
        // space.
        SplitStrategy strategy = SplitStrategy.factory().from(SearchServiceTest.DATED)
                .patternDelimiter("%d %-5p [%t] %c - %m").build();
        ContentEntry content = new ContentEntry(null, "2024-03-15 10:00:00 WARN  [pool-1 thread] com.shop.Orders - slow\n"
                + "2024-03-15 10:00:01 INFO  [main] com.shop.Cart - added\n  second line\n", 0, 0);

        List<ResultEntry> entries = ((GroupingEntry) service.split(Collections.singletonList(content), strategy))
                .getEntries();

        assertEquals(2, entries.size());
        StructuredEntry first = (StructuredEntry) entries.get(0);
        assertEquals(Arrays.asList("DATE", "LEVEL", "THREAD", "LOGGER", "MESSAGE"), Arrays.asList(
                first.getKeys().toArray()));
        assertEquals("pool-1 thread", first.getValue("THREAD"));
        assertEquals("WARN", first.getLogLevel().getName());
        // The indented line has no date, so it joins the second entry's message, and the final
        // newline is dropped.
        assertEquals("added\n  second line", ((StructuredEntry) entries.get(1)).getValue("MESSAGE"));
    }

    @Test
    public void aPlainDelimiterSplitsIntoNumberedColumns() {
        // There is no date layout here, so "a; ERROR ;c" splits into columns "1", "2" and "3". The
        // value " ERROR " in column 2 is trimmed and is still recognised as the level.
        SplitStrategy strategy = SplitStrategy.factory().patternDelimiter(";").build();
        ContentEntry content = new ContentEntry(null, "a; ERROR ;c\n", 0, 0);

        StructuredEntry entry = (StructuredEntry) ((GroupingEntry) service.split(Collections.singletonList(content),
                strategy)).getEntries().get(0);

        assertEquals("ERROR", entry.getValue("2"));
        assertEquals("ERROR", entry.getLogLevel().getName());
    }
}
