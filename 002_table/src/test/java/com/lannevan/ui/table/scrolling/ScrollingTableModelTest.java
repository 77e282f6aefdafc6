/*
 * Tests the scrolling table model that reads a log file page by page through the core's fetch
 * service. A class-wide Spring context exposes the `FetchService` bean and a preferences proxy.
 * Each test writes a temporary log file and wraps it in a cache entry whose local path carries a
 * split strategy. It builds the model with `TableModelFactory` and reads rows by rising index
 * until `getValueAt` returns null. The checks cover reading order, how many rows are held at once,
 * `indexOf`, export through `ExportTask` with its validation, and a final entry that has no
 * delimiter.
 */
package com.lannevan.ui.table.scrolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.functor.model.SearchTabContext;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.scroller.support.ExportTask;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** The file scroller reads a log file page by page through the core's fetch service, within its byte bound. */
public class ScrollingTableModelTest {

    /**
     * An entry begins wherever a line starts with a date and a space, and dates are parsed with
     * this pattern in the English locale.
     */
    private static final SplitStrategy LINES = SplitStrategy.factory().withPattern("yyyy-MM-dd HH:mm:ss")
            .withLocale(Locale.ENGLISH)
            .entryDelimiter("^\\d{4}-\\d{2}-\\d{2} ", EntryDelimiterType.REGEX, EntryDelimiterLocation.BEGINNING).build();

    private static AnnotationConfigApplicationContext context;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Configuration
    static class Beans {

        @Bean
        FetchService fetchService() {
            // The service comes from the core's exporter rather than being constructed here.
            return ServiceBeanExporter.getBean(FetchService.class);
        }

        @Bean
        UserPreferencesController preferences() {
            UserPreferencesModel preferences = new UserPreferencesModel();
            return (UserPreferencesController) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { UserPreferencesController.class },
                    (proxy, method, args) -> method.getReturnType() == UserPreferencesModel.class ? preferences : null);
        }
    }

    @BeforeClass
    public static void startContext() {
        context = new AnnotationConfigApplicationContext(Beans.class, ApplicationRegistry.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Test
    public void readsTheWholeFileInOrderKeepingFewRows() throws Exception {
        List<String> lines = lines(40);
        ScrollingTableModel model = new TableModelFactory(300, 0, 120, false).create(entryFor(lines), null, Optional.empty());

        List<String> read = new ArrayList<>();
        int maxLoaded = 0;
        // The end of the file is marked by a null row, not by a row count, so the loop stops at
        // the first null.
        for (int i = 0; model.getValueAt(i, 0) != null; i++) {
            read.add(model.getValueAt(i, 0).getEntry().getText());
            // Sampled after each read; for 40 rows the peak has to stay below 15, which means
            // earlier pages are let go while reading.
            maxLoaded = Math.max(maxLoaded, model.getLoadedRowCount());
        }

        assertEquals(lines, read);
        assertTrue("rows held at once: " + maxLoaded, maxLoaded < 15);
        SplitEntry last = model.getValueAt(39, 0).getEntry();
        // Row 39 is asked for again after the whole file has been read, and its entry must still
        // map back to index 39.
        assertEquals(39, model.indexOf(last));
    }

    @Test
    public void exportWritesEveryEntryOfAFileWithinTheBound() throws Exception {
        List<String> lines = lines(20);
        // The file holds 20 lines and 710 bytes: 10 lines of 35 bytes and 10 of 36, newlines
        // included.
        ExportTask export = new ExportTask(new TableModelFactory(10_000, 0, 100, true).create(entryFor(lines), null, Optional.empty()));
        List<String> written = new ArrayList<>();

        // An empty result means validation passed; only then is the export run.
        assertFalse(export.validate().isPresent());
        export.export(writer(written), new NullProgressMonitor());

        // The writer records each entry's text, so this checks every entry is written once and in
        // file order.
        assertEquals(lines, written);
        // The same 20-line file with a first factory argument of 100 instead of 10,000 fails
        // validation.
        assertTrue(new ExportTask(new TableModelFactory(100, 0, 100, true).create(entryFor(lines), null, Optional.empty()))
                .validate().isPresent());
    }

    @Test
    public void readsALastEntryOfOneByte() throws Exception {
        File log = folder.newFile();
        // An 11-byte file whose last entry, "x", has no closing delimiter and is a single byte.
        Files.write(log.toPath(), "aaaa;bbbb;x".getBytes(StandardCharsets.UTF_8));
        LocalPath path = LocalPath.factory().path(log.getPath()).splitStrategy(SplitStrategy.factory()
                .entryDelimiter(";", EntryDelimiterType.STRING, EntryDelimiterLocation.END).build()).build();
        ScrollingTableModel model = new TableModelFactory(300, 0, 5, false).create(
                new CacheEntry(new DataUnit(log.length(), log.getPath(), LocalDataSource.getInstance(), path)), null,
                Optional.empty());

        List<String> read = new ArrayList<>();
        for (int i = 0; model.getValueAt(i, 0) != null; i++) {
            read.add(model.getValueAt(i, 0).getEntry().getText());
        }
        assertEquals(Arrays.asList("aaaa;", "bbbb;", "x"), read);
    }

    private static List<String> lines(int count) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Minutes 0..59 keep every line a valid date at the start of the line; index 9 gives
            // "2024-03-15 10:09:00 order 9 placed" (34 characters).
            lines.add(String.format("2024-03-15 10:%02d:00 order %d placed", i, i));
        }
        return lines;
    }

    private CacheEntry entryFor(List<String> lines) throws Exception {
        File log = folder.newFile();
        // The trailing newline ends every line in "\n", so 40 lines give 1,430 bytes (10 × 35 + 30
        // × 36).
        Files.write(log.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        LocalPath path = LocalPath.factory().path(log.getPath()).splitStrategy(LINES).build();
        return new CacheEntry(new DataUnit(log.length(), log.getPath(), LocalDataSource.getInstance(), path));
    }

    /**
     * Only `write2` does anything: it collects entry texts. The context and file list are null,
     * and `complete` and `close` do nothing.
     */
    private static SplitWriter writer(List<String> written) {
        return new SplitWriter() {
            @Override
            public void write2(SplitEntry entry) {
                written.add(entry.getText());
            }

            @Override
            public SearchTabContext getContext() {
                return null;
            }

            @Override
            public List<File> getFiles() {
                return null;
            }

            @Override
            public void complete() {
            }

            @Override
            public void close() {
            }
        };
    }
}
