/*
 * tail starts progress, copies the paths and replaces a null filter on the caller's thread. run
 * then loops on the executor until cancellation, re-listing the paths every tenth poll. In each
 * poll, every Followed file reads what was appended since its position. Each Followed keeps a
 * position and an EntryReader across polls. Matches go through one Batch, which is flushed at the
 * end of every poll before the sleep.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.DataProviderException;
import com.lannevan.core.api.DataSourceException;
import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.filter.EmptyFilter;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.kernel.engine.errors.WarningException;
import com.lannevan.core.kernel.progress.ProgressTracker;
import com.lannevan.core.kernel.query.error.QueryException;
import com.lannevan.core.service.engine.EntryBuilder;
import com.lannevan.core.service.engine.EntryReader;
import com.lannevan.core.service.engine.RequestScope;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the files of data paths on a request thread: it polls their sizes and hands the entries appended since the
 * start (all entries of files that appear later) to the callback, until the request context is cancelled. An entry
 * that may still go on is held back until its file stops growing for one poll.
 */
public class TailServiceImpl extends FileServiceSupport implements TailService {

    /**
     * Pause between polls; the time spent reading comes on top.
     */
    static final long POLL_MILLIS = 500;

    /**
     * With 500 ms polls, new files are picked up about every five seconds plus read time.
     */
    private static final int POLLS_PER_LISTING = 10;

    public TailServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public void tail(List<DataPath> paths, SearchConfig filter, SearchParameters parameters,
            ResultCallback<ResultEntry> callback) {
        ApiRequestContext context = callback.getRequestContext();
        ProgressTracker.Request request = progress.start(context);
        List<DataPath> targets = new ArrayList<>(paths);
        executor.execute(() -> run(targets, filter == null ? new EmptyFilter() : filter, callback, context, request));
    }

    private void run(List<DataPath> paths, SearchConfig filter, ResultCallback<ResultEntry> callback,
            ApiRequestContext context, ProgressTracker.Request request) {
        RequestScope scope = new RequestScope(context);
        // Keyed by path string, in first-listed order. Entries are never removed, so a file that
        // leaves the listing is still polled.
        Map<String, Followed> followed = new LinkedHashMap<>();
        try {
            callback.onStart();
            // onStart comes before the filter check, so an invalid filter gives onStart, then
            // onError with the QueryException, then onCompleted unless cancelled.
            try {
                filter.initialize();
            } catch (RuntimeException e) {
                throw new QueryException("Invalid search filter: " + e.getMessage(), e);
            }
            Batch batch = new Batch(callback::onResult);
            for (int poll = 0; !scope.isCancelled(); poll++) {
                if (poll % POLLS_PER_LISTING == 0) {
                    list(paths, followed, poll == 0, scope, callback);
                }
                for (Followed file : followed.values()) {
                    if (scope.isCancelled()) {
                        break;
                    }
                    try {
                        file.read(filter, scope, batch, callback);
                    } catch (Exception e) {
                        callback.onError(new DataProviderException("Cannot read " + file.path.getPath(),
                                unit(file.path), e));
                    }
                }
                batch.flush();
                Thread.sleep(POLL_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            callback.onError(e);
        } finally {
            boolean cancelled = scope.isCancelled();
            request.end(cancelled);
            scope.end();
            if (cancelled) {
                callback.onCancelled();
            } else {
                callback.onCompleted();
            }
        }
    }

    /** Starts following the files of the paths not followed yet: at their end at the start, else from the start. */
    private void list(List<DataPath> paths, Map<String, Followed> followed, boolean atStart, RequestScope scope,
            ResultCallback<ResultEntry> callback) {
        for (DataPath path : paths) {
            try {
                for (FileSystemPath file : resolver.files(path, Integer.MAX_VALUE, scope.token())) {
                    // computeIfAbsent keeps a file already followed, so re-listing never resets
                    // its position. Example: a 10,000-byte file found at poll 0 starts at 10,000,
                    // while one first found at poll 10 starts at 0.
                    followed.computeIfAbsent(file.getPath(), key -> new Followed(file, atStart ? file.getSize() : 0));
                }
            } catch (Exception e) {
                // Only the first listing reports failures. Later failures are silent, and the
                // files already followed stay as they were.
                if (atStart) {
                    callback.onError(new DataSourceException("Cannot read " + path.getPath(), path, e));
                }
            }
        }
    }

    /** One followed file: how far it was read, and its entry held back. */
    private final class Followed {

        private final FileSystemPath path;

        private final CacheEntry cacheEntry;

        private final EntryBuilder builder;

        private long position;

        private EntryReader reader;

        /**
         * A per-file counter, so ids start at 0 in each file and are unique only within it.
         */
        private long ids;

        Followed(FileSystemPath path, long position) {
            this.path = path;
            this.cacheEntry = new CacheEntry(unit(path));
            this.builder = builder(path);
            this.position = position;
            this.reader = new EntryReader(path.getStrategy(), charset(path), position);
        }

        void read(SearchConfig filter, RequestScope scope, Batch batch, ResultCallback<ResultEntry> callback)
                throws Exception {
            EntryReader.Sink sink = (text, offset, length) -> {
                if (filter.matches(text, builder.date(text))) {
                    batch.accept(builder.build(ids++, cacheEntry, text, offset, length));
                }
                return true;
            };
            FileSystemPath stat = resolver.accessFor(path).stat(path, scope.token());
            // A null stat counts as size 0, which a file followed past 0 treats as truncation.
            long size = stat == null ? 0 : stat.getSize();
            // On shrinking, the position and the reader restart at 0, dropping any entry the old
            // reader held, and the warning goes to onError.
            if (size < position) {
                callback.onError(new WarningException(path.getPath() + " was truncated; it is followed from its start"));
                position = 0;
                reader = new EntryReader(path.getStrategy(), charset(path), 0);
            }
            long read = 0;
            if (size > position) {
                try (InputStream in = resolver.accessFor(path).open(path, position, scope.token())) {
                    // The position advances by the bytes the reader took, even when cancellation
                    // cut the read short, so the next poll resumes there.
                    read = reader.feed(in, false, scope::isCancelled, sink);
                }
                position += read;
            }
            // Nothing new this poll, because the size was unchanged or the read gave no bytes, so
            // the held entry is flushed through the sink. Example: 200 bytes appended before poll
            // 3 are fed then; if poll 4 sees the same size, the last entry comes out at poll 4.
            if (read == 0) {
                reader.flush(sink);
            }
        }
    }
}
