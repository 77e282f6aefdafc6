/*
 * Writes two identical UTF-8 log files and runs autofind on a wildcard path that starts with the
 * null split strategy. It waits for both the result callback and a progress subscription to
 * complete, since both count down one shared latch. Then it checks the proposed encoding, the date
 * format, the regex entry delimiter and the autofind result flags on the returned path.
 */
package com.lannevan.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.progress.ProgressService;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.service.spring.ServiceBeanExporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AutofindServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void autofindProposesStrategyAndEncodingAndReportsProgress() throws Exception {
        // Both files have the same content so a common strategy can be found. "Größe" adds
        // multi-byte UTF-8 characters, so the expected encoding is checked against non-ASCII
        // bytes.
        for (String name : new String[] { "a.log", "b.log" }) {
            Files.write(new File(folder.getRoot(), name).toPath(), ("15.03.2024 10:00:00 INFO Größe ok\n"
                    + "15.03.2024 10:00:01 ERROR failed\n\tat Shop.place(Shop.java:10)\n").getBytes(StandardCharsets.UTF_8));
        }
        // Because the path starts with the null strategy, the strategy checked below has to come
        // from autofind.
        DataPath path = LocalPath.factory().path(new File(folder.getRoot(), "*.log").getPath())
                .splitStrategy(SplitStrategy.NULL_SPLIT_STRATEGY).build();
        CancellationToken token = new CancellationToken();
        // The callbacks run after autofind returns, possibly on another thread, so results go into
        // a thread-safe list.
        List<DataPath> found = new CopyOnWriteArrayList<>();
        // There is one count for the autofind callback and one for the progress subscription. The
        // await passes only after both complete.
        CountDownLatch ended = new CountDownLatch(2);

        ServiceBeanExporter.getBean(AutofindService.class).autofind(Collections.singletonList(path),
                new ApiCallback<DataPath>(token) {
                    @Override
                    public void onResult(DataPath result) {
                        found.add(result);
                    }

                    @Override
                    public void onComplete() {
                        ended.countDown();
                    }
                }, 10);
        ServiceBeanExporter.getBean(ProgressService.class).subscribe(new ApiCallback<AutofindOutcome>(token) {
            @Override
            public void onComplete() {
                ended.countDown();
            }
        });

        // This waits up to ten seconds. A timeout returns false and fails the test before found is
        // read.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // The configured path keeps the uuid of the path passed in, so it is the same path with
        // settings added.
        DataPath configured = found.get(0);
        assertEquals(path.getUuid(), configured.getUuid());
        assertEquals("UTF-8", configured.getEncoding());
        assertEquals("dd.MM.yyyy HH:mm:ss", configured.getStrategy().getDateFormat());
        assertEquals(EntryDelimiterType.REGEX, configured.getStrategy().getEntryDelimiterType());
        // The "\tat X" line does not start with a date, so it joins the second entry, giving 2
        // entries.
        assertEquals(2, configured.getStrategy().splitEntries("15.03.2024 10:00:00 INFO a\n"
                + "15.03.2024 10:00:01 ERROR b\n\tat X\n").size());
        assertTrue(configured.getAutofindResult().isDetectedCommonStrategy());
        assertFalse(configured.getAutofindResult().hasPathsProblems());
        assertFalse(token.isActive());
    }
}
