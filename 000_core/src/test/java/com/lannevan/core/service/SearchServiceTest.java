/*
 * Runs searches on local log files through the SearchService bean and collects the results with
 * Collecting. The tests cover a search that combines text and time with its resulting levels,
 * dates and offsets, a search that is cancelled from the result hook, and a missing path that is
 * reported as an error while the search still ends normally.
 */
package com.lannevan.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.service.spring.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchServiceTest {

    /**
     * Each line starting with a date begins an entry, so stack trace lines stay with their entry.
     * FetchServiceTest uses this strategy too.
     */
    static final SplitStrategy DATED = SplitStrategy.factory().withPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.ENGLISH)
            .entryDelimiter("^\\d{4}-\\d{2}-\\d{2} ", EntryDelimiterType.REGEX, EntryDelimiterLocation.BEGINNING)
            .build();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SearchService service = ServiceBeanExporter.getBean(SearchService.class);

    @Test
    public void searchReturnsTheEntriesMatchingTextAndTimeWithTheirLevels() throws Exception {
        // The four entries fall at hours 10 to 13, and the second carries a stack trace line.
        write("app.log", "2024-03-15 10:00:00 INFO order 1 placed\n"
                + "2024-03-15 11:00:00 ERROR order 2 failed\n\tat Shop.place(Shop.java:10)\n"
                + "2024-03-15 12:00:00 WARN order 3 slow\n"
                + "2024-03-15 13:00:00 ERROR order 4 failed\n");
        // The text and time of this line both match, but "*.log" excludes the file, so its entry
        // must not appear.
        write("app.txt", "2024-03-15 11:30:00 ERROR order 9 not in a matched file\n");
        GroupingFilter filter = new GroupingFilter();
        // GregorianCalendar months count from 0, so 2 is March. The frame 10:30 to 12:30 keeps
        // only the 11:00 and 12:00 entries.
        filter.add(Operation.AND, Arrays.asList(new ContainsFilter("order", false), new TimeFrameFilter(new TimeFrame(
                new GregorianCalendar(2024, 2, 15, 10, 30), new GregorianCalendar(2024, 2, 15, 12, 30)))));
        Collecting handler = new Collecting();

        service.search(Collections.singletonList(path("*.log")), filter, null, handler);

        assertEquals("finished", handler.awaitEnd());
        // The stack trace line is part of the ERROR entry, and the line break at the end of each
        // entry is dropped.
        assertEquals(Arrays.asList("2024-03-15 11:00:00 ERROR order 2 failed\n\tat Shop.place(Shop.java:10)",
                "2024-03-15 12:00:00 WARN order 3 slow"), handler.texts());
        SplitEntry failed = handler.entries.get(0);
        assertEquals("ERROR", failed.getLogLevel().getName());
        assertEquals("WARN", handler.entries.get(1).getLogLevel().getName());
        // The entry date is parsed from its text in the default time zone, as is the expected
        // calendar.
        assertEquals(new GregorianCalendar(2024, 2, 15, 11, 0).getTime(), failed.getDate());
        // The first line, "2024-03-15 10:00:00 INFO order 1 placed" plus its line break, is 40
        // characters, so the second entry starts at 40.
        assertEquals(40, failed.getOffset());
        assertTrue(handler.errors.isEmpty());
    }

    @Test
    public void cancellingStopsTheSearch() throws Exception {
        StringBuilder lines = new StringBuilder();
        // Five files of 2000 matching lines give 10000 possible entries, far more than the
        // cancelled search should return.
        for (int i = 0; i < 2000; i++) {
            lines.append("2024-03-15 10:00:00 INFO line ").append(i).append('\n');
        }
        for (int i = 0; i < 5; i++) {
            write("part" + i + ".log", lines.toString());
        }
        Collecting handler = new Collecting();
        // The first result cancels the token, which is the request context of the search.
        handler.onEach = entry -> handler.token.cancel();

        service.search(Collections.singletonList(path("*.log")), new ContainsFilter("line", false), null, handler);

        assertEquals("cancelled", handler.awaitEnd());
        // Results already on their way may still arrive after the cancel, so the bound is loose.
        // Fewer than one file's worth shows the search stopped early.
        assertTrue(handler.entries.size() < 2000);
    }

    @Test
    public void aMissingPathIsReportedAndTheSearchEnds() throws Exception {
        Collecting handler = new Collecting();

        // The empty contains text would match anything, so the only outcome tested is the error
        // for the missing file.
        service.search(Collections.singletonList(path("missing.log")), new ContainsFilter("", false), null, handler);

        // A missing path does not cancel the search: it ends through onFinished with exactly one
        // error.
        assertEquals("finished", handler.awaitEnd());
        assertEquals(1, handler.errors.size());
    }

    private void write(String name, String content) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every path uses the DATED strategy, so entries and dates are cut the same way in all tests.
     */
    private DataPath path(String name) {
        return LocalPath.factory().path(new File(folder.getRoot(), name).getPath()).splitStrategy(DATED).build();
    }
}
