/*
 * Fetches the entries of a local log file that start within a character range, using the dated
 * split strategy from SearchServiceTest, and checks their texts, offsets and lengths. The fetch
 * reports its end as "completed". The collected texts show the first entry cut at the range start
 * and the last entry inside the range returned whole.
 */
package com.lannevan.core.service;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.data.EntryRange;
import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.service.spring.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FetchServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fetchReturnsTheEntriesStartingInTheRange() throws Exception {
        File log = folder.newFile("app.log");
        String text = "2024-03-15 10:00:00 INFO one\n" // 0..28
                + "2024-03-15 10:01:00 ERROR two\n\tat Shop.place(Shop.java:10)\n" // 29..88
                + "2024-03-15 10:02:00 INFO three\n" // 89..119
                + "2024-03-15 10:03:00 INFO four\n";
        Files.write(log.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Collecting callback = new Collecting();

        // The range 10..100 starts inside the first entry. The third entry starts at 89, inside
        // the range, and the fourth starts at 120, after it.
        ServiceBeanExporter.getBean(FetchService.class).fetch(Collections.singletonList(LocalPath.factory()
                .path(log.getPath()).splitStrategy(SearchServiceTest.DATED).build()), new EntryRange(10, 100),
                callback, null);

        // A fetch ends through onCompleted, unlike a search, which ends through onFinished.
        assertEquals("completed", callback.awaitEnd());
        // The first text begins at character 10, just after the ten-character date, so it is the
        // part of the first entry inside the range. No entry keeps its trailing line break.
        assertEquals(Arrays.asList(" 10:00:00 INFO one", "2024-03-15 10:01:00 ERROR two\n\tat Shop.place(Shop.java:10)",
                "2024-03-15 10:02:00 INFO three"), callback.texts());
        SplitEntry three = callback.entries.get(2);
        // The offset is 89 and the length is 30, so offsets count from the start of the file, and
        // the length excludes the line break.
        assertEquals(text.indexOf("2024-03-15 10:02"), three.getOffset());
        assertEquals("2024-03-15 10:02:00 INFO three".length(), three.getLength());
    }
}
