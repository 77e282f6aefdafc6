/*
 * Starts a tail on a temporary log and appends text in three writes while it runs. It then cancels
 * the tail and checks that only matching entries written after the start reached the callback. The
 * pauses between writes give the tail time to start and to read each write before the next one.
 */
package com.lannevan.core.service;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.service.spring.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TailServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tailReportsTheEntriesAppendedAfterItStarts() throws Exception {
        File log = folder.newFile("app.log");
        append(log, "2024-03-15 10:00:00 INFO before the tail\n");
        Collecting callback = new Collecting();

        ServiceBeanExporter.getBean(TailService.class).tail(Collections.singletonList(LocalPath.factory()
                .path(log.getPath()).splitStrategy(SearchServiceTest.DATED).build()), new ContainsFilter("order", false),
                null, callback);
        Thread.sleep(700);
        // This write stops mid-entry with no newline. The expected result shows the tail joining
        // it with the next write's "failed" and the stack-trace line into one entry.
        append(log, "2024-03-15 10:01:00 INFO order 1 placed\n2024-03-15 10:02:00 ERROR order 2 ");
        Thread.sleep(700);
        // The last line starts a new dated entry, which closes the ERROR entry; it lacks "order",
        // so the filter drops it.
        append(log, "failed\n\tat Shop.place(Shop.java:10)\n2024-03-15 10:03:00 INFO no match\n");
        waitFor(callback, 3);
        callback.token.cancel();

        assertEquals("cancelled", callback.awaitEnd());
        assertEquals(Arrays.asList("2024-03-15 10:01:00 INFO order 1 placed",
                "2024-03-15 10:02:00 ERROR order 2 failed\n\tat Shop.place(Shop.java:10)"), callback.texts());
    }

    private static void waitFor(Collecting callback, int seconds) throws InterruptedException {
        // With 3 seconds the deadline is 3000 ms ahead; polling stops once two entries have
        // arrived or the deadline passes.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (callback.entries.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra 1200 ms always runs, so an unexpected third entry would still arrive before
        // the cancel and fail the list check.
        Thread.sleep(1200);
    }

    private static void append(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }
}
