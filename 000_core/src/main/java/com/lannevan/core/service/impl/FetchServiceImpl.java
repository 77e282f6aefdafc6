/*
 * fetch copies the paths and hands them to the executor. There run lists each path's files, and
 * read streams each file from the range's lower bound through an EntryReader into one list shared
 * by all files. A failed listing or file is reported on its own and the rest are still read.
 * Everything collected goes out as a single GroupingEntry, followed by onCancelled or onCompleted.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.DataProviderException;
import com.lannevan.core.api.DataSourceException;
import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.EntryRange;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.service.engine.EntryBuilder;
import com.lannevan.core.service.engine.EntryReader;
import com.lannevan.core.service.engine.RequestScope;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries that start in a byte range of a file, for the file scroller. Reading starts at the range's
 * lower bound, so a first entry there may be the tail of an earlier one; the last entry is read to its end, past the
 * upper bound by at most {@link #OVERREAD} bytes.
 */
public class FetchServiceImpl extends FileServiceSupport implements FetchService {

    /**
     * 1 MiB (1,048,576 bytes) of slack past the range.
     */
    static final long OVERREAD = 1 << 20;

    public FetchServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public void fetch(List<DataPath> paths, EntryRange range, ResultCallback<ResultEntry> callback,
            SearchParameters parameters) {
        List<DataPath> targets = new ArrayList<>(paths);
        executor.execute(() -> run(targets, range, callback));
    }

    /**
     * No progress is tracked here. Errors do not stop the run, so onError can be followed by
     * onCompleted. The outcome is read before scope.end() so that the callback and the context
     * agree.
     */
    private void run(List<DataPath> paths, EntryRange range, ResultCallback<ResultEntry> callback) {
        RequestScope scope = new RequestScope(callback.getRequestContext());
        try {
            callback.onStart();
            List<ResultEntry> entries = new ArrayList<>();
            for (DataPath path : paths) {
                List<FileSystemPath> files;
                try {
                    files = resolver.files(path, Integer.MAX_VALUE, scope.token());
                } catch (Exception e) {
                    callback.onError(new DataSourceException("Cannot read " + path.getPath(), path, e));
                    continue;
                }
                for (FileSystemPath file : files) {
                    try {
                        read(file, range, scope, entries);
                    } catch (Exception e) {
                        callback.onError(new DataProviderException("Cannot read " + file.getPath(), unit(file), e));
                    }
                }
            }
            // When nothing starts in the range there is no result call, only the end call.
            if (!entries.isEmpty()) {
                callback.onResult(new GroupingEntry(entries));
            }
        } catch (RuntimeException e) {
            callback.onError(e);
        } finally {
            boolean cancelled = scope.isCancelled();
            scope.end();
            if (cancelled) {
                callback.onCancelled();
            } else {
                callback.onCompleted();
            }
        }
    }

    private void read(FileSystemPath file, EntryRange range, RequestScope scope, List<ResultEntry> entries)
            throws Exception {
        // A negative lower bound reads from the file's start. The reader is given the start offset
        // so that entry offsets stay absolute in the file.
        long lower = Math.max(0, range.getLowerBound());
        long upper = range.getUpperBound();
        CacheEntry cacheEntry = new CacheEntry(unit(file));
        EntryBuilder builder = builder(file);
        EntryReader reader = new EntryReader(file.getStrategy(), charset(file), lower);
        EntryReader.Sink sink = (text, offset, length) -> {
            // The sink rejects an entry starting at or past the upper bound and does not keep it.
            // Entries starting below the bound are kept whole, and each entry's offset doubles as
            // its id.
            if (offset >= upper) {
                return false;
            }
            entries.add(builder.build(offset, cacheEntry, text, offset, length));
            return true;
        };
        // A one-element array, because the stream subclass below must change the count. Only the
        // three-argument read is counted, and the -1 returned at end of stream adds nothing.
        long[] read = { 0 };
        try (InputStream in = resolver.accessFor(file).open(file, lower, scope.token())) {
            InputStream counted = new FilterInputStream(in) {
                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int count = super.read(buffer, offset, length);
                    read[0] += Math.max(0, count);
                    return count;
                }
            };
            // Reading stops on cancellation or once more than the range width plus OVERREAD has
            // been read: for bounds 1,000 and 5,000, that is beyond 1,052,576 bytes.
            reader.feed(counted, true, () -> scope.isCancelled() || read[0] > upper - lower + OVERREAD, sink);
        }
        // The reader's last entry is handed out only when not cancelled, and it still passes the
        // sink's upper-bound check.
        if (!scope.isCancelled()) {
            reader.flush(sink);
        }
    }
}
