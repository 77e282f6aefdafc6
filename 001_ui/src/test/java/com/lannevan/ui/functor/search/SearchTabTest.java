/*
 * Runs search and tail requests of a tab model against a temporary log file, through a Spring
 * context that holds the core services and the UI controllers. The preferences and configuration
 * controllers in that context are proxies that return defaults. Each test builds a tab with newTab
 * and starts a controller inside inRealm, so that data binding has a display realm. It then pumps
 * the display with waitUntil or pause, because results reach the tab's filter model through queued
 * UI runnables. Two tests drive a ResultAccumulator directly, to check that stopping and
 * restarting its periodic flush neither blocks nor loses results.
 */
package com.lannevan.ui.functor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.progress.ProgressService;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.functor.ResultAccumulator;
import com.lannevan.ui.functor.ResultAccumulatorFactory;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.results.TailController;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/** A search tab runs its search and tail through the controllers and the core services on a local log file. */
public class SearchTabTest {

    /**
     * Starts a new entry at each line that begins with a four-digit, two-digit and two-digit
     * dash-separated date followed by a space. Timestamps are parsed with this pattern in the
     * English locale. Every line the tests write starts this way, so each written line becomes one
     * entry.
     */
    private static final SplitStrategy LINES = SplitStrategy.factory().withPattern("yyyy-MM-dd HH:mm:ss")
            .withLocale(Locale.ENGLISH)
            .entryDelimiter("^\\d{4}-\\d{2}-\\d{2} ", EntryDelimiterType.REGEX, EntryDelimiterLocation.BEGINNING).build();

    private static AnnotationConfigApplicationContext context;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Display.getDefault creates the display on the calling thread if none exists yet, so the test
     * thread is the one whose events waitUntil and pause dispatch.
     */
    private final Display display = Display.getDefault();

    /** Registered by hand (not a @Configuration, so that a scan of the UI packages does not pick it up). */
    static class Beans {

        /**
         * The three core services are obtained from ServiceBeanExporter rather than built here.
         */
        @Bean
        SearchService searchService() {
            return ServiceBeanExporter.getBean(SearchService.class);
        }

        @Bean
        TailService tailService() {
            return ServiceBeanExporter.getBean(TailService.class);
        }

        @Bean
        ProgressService progressService() {
            return ServiceBeanExporter.getBean(ProgressService.class);
        }

        /**
         * The two controllers the tests do not exercise are proxies from defaults, so the search
         * and tail controllers can be wired without real preferences or stored configuration.
         */
        @Bean
        UserPreferencesController preferences() {
            return defaults(UserPreferencesController.class);
        }

        @Bean
        ConfigurationController configuration() {
            return defaults(ConfigurationController.class);
        }
    }

    /** The default preferences, no configured profiles. */
    private static <T> T defaults(Class<T> type) {
        // There is one preferences model per proxy, so every call on the same proxy that returns a
        // UserPreferencesModel yields the same instance.
        UserPreferencesModel preferences = new UserPreferencesModel();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            // The answer depends only on the method's return type, never on the method or its
            // arguments. It is the shared model, an empty set, an empty list, false for a
            // primitive boolean, and null for anything else.
            Class<?> result = method.getReturnType();
            return result == UserPreferencesModel.class ? preferences
                    : result == Set.class ? Collections.emptySet()
                    : result == List.class ? Collections.emptyList()
                    : result == boolean.class ? Boolean.FALSE : null;
        }));
    }

    @BeforeClass
    public static void startContext() {
        // This AnnotationConfigApplicationContext constructor registers the classes and refreshes
        // at once, so all beans exist before the first test asks the registry for a controller.
        context = new AnnotationConfigApplicationContext(Beans.class, ApplicationRegistry.class, SearchController.class,
                TailController.class, ProgressControllerImpl.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Test
    public void searchHoldsExactlyTheMatchingEntries() throws Exception {
        File log = folder.newFile("app.log");
        // Writes four one-line entries, two of which contain the pattern word. The test expects
        // exactly those two, in file order, as the tab's entries.
        append(log, "2024-03-15 10:00:00 order 1 placed\n2024-03-15 11:00:00 order 2 failed\n"
                + "2024-03-15 12:00:00 order 3 shipped\n2024-03-15 13:00:00 order 4 failed\n");
        inRealm(() -> {
            TabItemSearchModel tab = newTab(log, "failed");

            ApplicationRegistry.getBean(SearchController.class).process(tab);
            // Waits until the filter model stops running. waitUntil then also drains the queued
            // runnables that deliver the last results.
            waitUntil(() -> !tab.getFilterModel().isRunning());

            assertEquals(Arrays.asList("2024-03-15 11:00:00 order 2 failed",
                    "2024-03-15 13:00:00 order 4 failed"), texts(tab));
        });
    }

    @Test
    public void tailPicksUpAnAppendedLine() throws Exception {
        File log = folder.newFile("app.log");
        // This line matches the pattern but is already in the file when the tail starts, and the
        // final assertion expects it not to appear.
        append(log, "2024-03-15 10:00:00 before the tail failed\n");
        inRealm(() -> {
            TabItemSearchModel tab = newTab(log, "failed");
            TailController tails = ApplicationRegistry.getBean(TailController.class);

            tails.process(tab);
            // Gives the tail time to start before the append, while display events keep being
            // dispatched.
            pause(700);
            // Of the two appended entries, only the one containing the pattern word may arrive.
            append(log, "2024-03-15 10:01:00 order 5 failed\n2024-03-15 10:02:00 order 6 placed\n");
            waitUntil(() -> !texts(tab).isEmpty());
            // Stopping the tail and then waiting for the model to stop running ensures that no
            // further results change the list before the assertion.
            tails.stopTail(tab);
            waitUntil(() -> !tab.getFilterModel().isRunning());

            assertEquals(Collections.singletonList("2024-03-15 10:01:00 order 5 failed"), texts(tab));
        });
    }

    @Test
    public void stoppingCancelsTheRunningRequest() throws Exception {
        File log = folder.newFile("app.log");
        // The file is empty, so the tail has nothing to deliver and is still running when it is
        // checked right after process.
        inRealm(() -> {
            TabItemSearchModel tab = newTab(log, "failed");
            TailController tails = ApplicationRegistry.getBean(TailController.class);
            tails.process(tab);
            assertTrue(tab.getFilterModel().isRunning());

            tails.stopTail(tab);
            waitUntil(() -> !tab.getFilterModel().isRunning());

            // After the stop, the view state must report a cancellation and the search/tail button
            // must no longer be active.
            assertTrue(tab.getViewState().isCancelled());
            assertFalse(tab.getSearchTailButton().getState().isActive());
        });
    }

    @Test
    public void stopEndsTheResultFlushThatWasStartedTwice() throws Exception {
        File log = folder.newFile("app.log");
        inRealm(() -> {
            ResultAccumulator flush = ResultAccumulatorFactory.create(AccumulationMode.SEARCH,
                    newTab(log, "failed").getFilterModel());
            // The first start runs on the test thread. A second start from another thread follows
            // it, and then a stop from a third thread must finish within five seconds.
            flush.startPeriodicFlush(10L);
            Thread secondStart = new Thread(() -> flush.startPeriodicFlush(10L));
            Thread stop = new Thread(flush::stop);
            // Daemon threads keep a blocked start or stop from holding the JVM open after the test
            // ends.
            secondStart.setDaemon(true);
            stop.setDaemon(true);
            secondStart.start();
            // join(300) waits at most that long, so the stop begins even if the second start is
            // still blocked.
            secondStart.join(300);
            stop.start();
            stop.join(5000);

            assertFalse("stop is blocked", stop.isAlive());
        });
    }

    @Test
    public void aResultFlushStartedAgainAfterAStopKeepsFlushing() throws Exception {
        File log = folder.newFile("app.log");
        inRealm(() -> {
            TabItemSearchModel tab = newTab(log, "failed");
            ResultAccumulator flush = ResultAccumulatorFactory.create(AccumulationMode.SEARCH, tab.getFilterModel());
            // Start, stop, then start again; the result added afterwards must still reach the tab.
            // A flush that stayed stopped would make waitUntil time out.
            flush.startPeriodicFlush(10L);
            flush.stop();
            flush.startPeriodicFlush(10L);
            // Lets the restarted flush run for some periods before the result is added, with
            // display events still dispatched.
            pause(300);
            DataUnit unit = new DataUnit(34, log.getPath(), LocalDataSource.getInstance(), null);
            flush.addResults(Collections.singletonList(SplitEntry.builder(0, null, new CacheEntry(unit))
                    .text("2024-03-15 10:00:00 order 1 failed").build()));

            waitUntil(() -> !texts(tab).isEmpty());
            // Stops the restarted flush so that it does not keep running after the test.
            flush.stop();
        });
    }

    /**
     * Builds a tab on the current default realm, so it must be called inside inRealm. Its single
     * profile holds the log file as one path split with LINES, and that profile is selected. The
     * cast expects the group filter's first filter model to be a TextFilterModel, which receives
     * the pattern.
     */
    private TabItemSearchModel newTab(File log, String text) {
        TabItemSearchModel tab = new TabItemSearchModel(Realm.getDefault());
        DataProfile profile = DataProfile.createNew("logs");
        profile.addDataPath(LocalPath.factory().path(log.getPath()).splitStrategy(LINES).build());
        tab.getProfiles().addProfile(profile);
        tab.getProfiles().setSelectedProfile(profile);
        ((TextFilterModel) tab.getGroupFilter().getFilterModels().get(0)).setPattern(text);
        return tab;
    }

    private static List<String> texts(TabItemSearchModel tab) {
        // Maps each entry of the filter model to its text. Every entry must be a SplitEntry, or
        // the cast throws ClassCastException.
        return tab.getFilterModel().getEntries().stream().map(e -> ((SplitEntry) e).getText()).collect(Collectors.toList());
    }

    /**
     * Like Runnable, but able to throw checked exceptions, so test bodies can use file and thread
     * calls directly.
     */
    private interface Body {
        void run() throws Exception;
    }

    /**
     * Runs the body with the display's realm as the default realm. Checked exceptions cannot leave
     * the Runnable, so they are stored and rethrown after the realm is left. Errors such as failed
     * assertions are not caught here.
     */
    private void inRealm(Body body) throws Exception {
        Exception[] failure = new Exception[1];
        Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
            try {
                body.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs the UI events until the condition holds, then the events still queued. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds with an AssertionError. Between checks it dispatches one
        // event, or sleeps 20 ms when no event is waiting.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        while (display.readAndDispatch()) {
            // the last results are delivered by queued runnables
        }
    }

    private void pause(long millis) throws InterruptedException {
        // Unlike a plain Thread.sleep, it keeps dispatching display events for the whole interval,
        // so asynchronous UI updates run while the test waits.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    private static void append(File file, String text) throws Exception {
        // Opens the file with APPEND only and without CREATE, so the file must already exist;
        // TemporaryFolder.newFile creates it. The bytes go after the existing content, which is
        // how the tail sees new lines.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }
}
