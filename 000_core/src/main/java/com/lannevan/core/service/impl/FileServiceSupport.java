/*
 * Base of the file services. It copies the resolver, executor, progress tracker and host load
 * manager from a ServiceContext and offers the pieces the services share. charset and unit turn
 * paths into a decoding charset and a DataUnit, and builder makes an EntryBuilder. readAll streams
 * one file through an EntryReader into a consumer, and Batch groups those entries before they
 * reach a handler.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.charset.Encoding;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.progress.ProgressTracker;
import com.lannevan.core.service.engine.EntryBuilder;
import com.lannevan.core.service.engine.EntryReader;
import com.lannevan.core.service.engine.FileResolver;
import com.lannevan.core.service.engine.LogLevels;
import com.lannevan.core.service.engine.RequestScope;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/** What the services that read files share: where files are, the request threads, progress, entry making. */
abstract class FileServiceSupport {

    protected final FileResolver resolver;

    protected final ExecutorService executor;

    protected final ProgressTracker progress;

    protected final HostLoadManager hostLoadManager;

    protected FileServiceSupport(ServiceContext context) {
        this.resolver = context.resolver;
        this.executor = context.executor;
        this.progress = context.progress;
        this.hostLoadManager = context.hostLoadManager;
    }

    /** The charset of the path's encoding; UTF-8 when it has none or an unknown one. */
    protected static Charset charset(DataPath path) {
        // A null path, a null encoding or an encoding the runtime does not support all fall back
        // to UTF-8.
        String encoding = path == null ? null : path.getEncoding();
        return encoding != null && Charset.isSupported(encoding) ? Charset.forName(encoding) : Encoding.UTF8.toCharset();
    }

    protected static DataUnit unit(FileSystemPath file) {
        return new DataUnit(file.getSize(), file.getPath(), file.getDataSource(), file);
    }

    protected EntryBuilder builder(FileSystemPath file) {
        // Log levels are taken from the host load manager each time a builder is made.
        return new EntryBuilder(file.getStrategy(), LogLevels.current(hostLoadManager));
    }

    /**
     * Reads the file from the offset to its end and hands the entries the filter matches to the consumer; the last
     * entry is given out at the end. Returns the bytes read.
     */
    protected long readAll(FileSystemPath file, long offset, SearchConfig filter, RequestScope scope,
            long[] ids, Consumer<ResultEntry> consumer) throws IOException {
        // ids is a one-element counter the caller owns, so ids keep rising across every file read
        // with the same array, and each matching entry takes the next one. The filter sees the
        // entry text and the date the builder reads from it, and the sink never asks the reader to
        // stop.
        CacheEntry cacheEntry = new CacheEntry(unit(file));
        EntryBuilder builder = builder(file);
        EntryReader reader = new EntryReader(file.getStrategy(), charset(file), offset);
        EntryReader.Sink sink = (text, start, length) -> {
            if (filter.matches(text, builder.date(text))) {
                consumer.accept(builder.build(ids[0]++, cacheEntry, text, start, length));
            }
            return true;
        };
        try (InputStream in = resolver.accessFor(file).open(file, offset, scope.token())) {
            // Cancellation is the only stop check. The reader's final entry is flushed only when
            // not cancelled, and the returned count is what feed reports.
            long read = reader.feed(in, true, scope::isCancelled, sink);
            if (!scope.isCancelled()) {
                reader.flush(sink);
            }
            return read;
        }
    }

    /** Hands entries on in groups, at most every so many entries or milliseconds. */
    protected static final class Batch implements Consumer<ResultEntry> {

        private final Consumer<ResultEntry> target;

        private List<ResultEntry> entries = new ArrayList<>();

        private long flushed = System.currentTimeMillis();

        protected Batch(Consumer<ResultEntry> target) {
            this.target = target;
        }

        @Override
        public void accept(ResultEntry entry) {
            entries.add(entry);
            // The check runs only when an entry arrives, so entries in a quiet stream wait for the
            // next entry or an explicit flush. Example: the 500th entry sends a group at once, as
            // does any entry arriving more than 200 ms after the last flush.
            if (entries.size() >= 500 || System.currentTimeMillis() - flushed > 200) {
                flush();
            }
        }

        public void flush() {
            if (!entries.isEmpty()) {
                // The list is swapped out before it is handed on, so the target keeps its group
                // and later entries go to a fresh list. The timer restarts even when nothing was
                // sent.
                List<ResultEntry> group = entries;
                entries = new ArrayList<>();
                target.accept(new GroupingEntry(group));
            }
            flushed = System.currentTimeMillis();
        }
    }

    /**
     * The sum of the sizes as listed, not of the bytes later read.
     */
    protected static long totalSize(List<FileSystemPath> files) {
        return files.stream().mapToLong(FileSystemPath::getSize).sum();
    }
}
