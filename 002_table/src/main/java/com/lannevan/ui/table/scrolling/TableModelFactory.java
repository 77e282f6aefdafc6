/*
 * Builds ScrollingTableModels over a cache entry by wiring a DefaultResultFetcher, using the
 * registry's fetch service and user preferences, and then positioning the model's first window
 * when a prefetch size is set. create starts at the beginning of the entry, while createAround
 * places the window around a given result. Each factory fixes the four sizes and the sort
 * direction, so every model it builds shares those settings.
 */
package com.lannevan.ui.table.scrolling;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.notification.sink.MessageSink;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.scroller.support.DefaultResultFetcher;
import com.lannevan.ui.table.scroller.support.ResultFetcher;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * General factory class for creating {@link ScrollingTableModel}s.
 */
public class TableModelFactory {

    /**
     * The three window sizes are 20, 2 and 4 MiB; the default constructor uses them as the
     * maximum, page and prefetch sizes respectively.
     */
    public static final long LARGE_WINDOW = 20971520L;

    public static final long SMALL_WINDOW = 2097152L;

    public static final long MEDIUM_WINDOW = 4194304L;

    private final long maxBytes;

    private final long prefetchBytes;

    private final long pageBytes;

    private final boolean ascending;

    private final FetchService fetchService;

    public TableModelFactory() {
        // The default settings are a 20 MiB maximum, 4 MiB prefetch, 2 MiB page and ascending set
        // to false.
        this(LARGE_WINDOW, MEDIUM_WINDOW, SMALL_WINDOW, false);
    }

    public TableModelFactory(long maxBytes, long prefetchBytes, long pageBytes, boolean ascending) {
        this.maxBytes = maxBytes;
        this.prefetchBytes = prefetchBytes;
        this.pageBytes = pageBytes;
        this.ascending = ascending;

        // The service is looked up once per factory and shared by every fetcher this factory
        // creates.
        this.fetchService =
                ApplicationRegistry.get(FetchService.class);
    }

    /**
     * Creates a table model for the given cache entry, starting at its beginning.
     */
    public ScrollingTableModel create(CacheEntry entry, MessageSink messages,
            Optional<IProgressMonitor> monitor) {
        return build(entry, Optional.empty(), messages, monitor);
    }

    /**
     * Creates a table model for the cache entry of the given result, with the model's window placed
     * around that result.
     */
    public ScrollingTableModel createAround(ResultEntry entry, MessageSink messages,
            Optional<IProgressMonitor> monitor) {
        return build(entry.getCacheEntry(), Optional.of(entry), messages, monitor);
    }

    private ScrollingTableModel build(CacheEntry entry, Optional<ResultEntry> selectedResult,
            MessageSink messages, Optional<IProgressMonitor> monitor) {

        ResultFetcher source = createRowSource(entry.getLocation(), messages);

        ScrollingTableModel model =
                new ScrollingTableModel(source, pageBytes, entry.getTotalSize(), maxBytes, monitor);

        // A prefetch size of zero or less leaves the model unpositioned.
        if (prefetchBytes > 0) {
            positionWindow(model, entry, selectedResult);
        }

        return model;
    }

    private ResultFetcher createRowSource(DataPath location, MessageSink messages) {
        UserPreferencesController userPreferences =
                ApplicationRegistry.get(UserPreferencesController.class);

        return new DefaultResultFetcher(fetchService, ascending, userPreferences, location,
                                              messages);
    }

    /**
     * Moves the model's window so that it covers the selected result, if there is one.
     */
    private void positionWindow(ScrollingTableModel model, CacheEntry entry,
            Optional<ResultEntry> selectedResult) {
        boolean debug = ScrollingTableModel.DEBUG;

        if (!selectedResult.isPresent()) {
            // With no selected result, the model seeks to offset 0.
            model.seek(0, true);
            return;
        }

        Long totalLength = entry.getTotalSize();
        long start = selectedResult.get().getOffset();
        long end = start + selectedResult.get().getLength();

        // With a 4194304-byte prefetch, the threshold is 0.7 × 4194304 = 2936012.8, so a result at
        // offset 1000000 puts the window at 0. Short entries also start at 0.
        if (totalLength < prefetchBytes || start < 0.7 * prefetchBytes) {
            model.seekWindow(0, true, prefetchBytes);
            // When ScrollingTableModel.DEBUG is set, this branch does not return, so the later
            // checks and seeks run as well.
            if (!debug) {
                return;
            }
        }

        // With a total of 100000000 bytes and a 4194304-byte prefetch, a start above 97063987.2,
        // or a result that reaches the last byte, puts the window at 95805697.
        if (start > totalLength - 0.7 * prefetchBytes || end + 1 >= totalLength) {
            model.seekWindow(totalLength - prefetchBytes + 1, false, prefetchBytes);
            if (!debug) {
                return;
            }
        }

        // Otherwise the window starts half a prefetch before the result: a start of 50000000 gives
        // 47902848.
        model.seekWindow(start - prefetchBytes / 2, false, prefetchBytes);
    }
}
