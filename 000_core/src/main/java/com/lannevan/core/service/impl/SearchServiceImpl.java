/*
 * search starts progress, copies the paths and substitutes an EmptyFilter for a null filter on the
 * caller's thread, then runs the rest on the executor. run first lists the files of all paths, so
 * the total size is known before any reading. It then reads each file from offset 0 with readAll
 * and sends matches through a Batch to handler.onEntry. Progress counts listed file sizes and
 * finished files.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.DataProviderException;
import com.lannevan.core.api.DataSourceException;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.filter.EmptyFilter;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.handler.EntryHandler;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.kernel.progress.ProgressTracker;
import com.lannevan.core.kernel.query.error.QueryException;
import com.lannevan.core.service.engine.RequestScope;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Searches the files of data paths on a request thread, one file after the other. The handler gets the matching
 * entries in groups, activity messages and the errors of single paths or files as they occur, and at the end
 * onFinished, or onCancelled when the request context was cancelled.
 */
public class SearchServiceImpl extends FileServiceSupport implements SearchService {

    private static final Logger LOG = Logger.getLogger(SearchServiceImpl.class);

    public SearchServiceImpl(ServiceContext context) {
        super(context);
    }

    @Override
    public void search(List<DataPath> paths, SearchConfig filter, SearchParameters parameters,
            EntryHandler<ResultEntry> handler) {
        ApiRequestContext context = handler.getRequestContext();
        ProgressTracker.Request request = progress.start(context);
        List<DataPath> targets = new ArrayList<>(paths);
        executor.execute(() -> run(targets, filter == null ? new EmptyFilter() : filter, handler, context, request));
    }

    private void run(List<DataPath> paths, SearchConfig filter, EntryHandler<ResultEntry> handler,
            ApiRequestContext context, ProgressTracker.Request request) {
        RequestScope scope = new RequestScope(context);
        try {
            // Any runtime failure of initialize becomes a QueryException. It is unchecked, since
            // the outer catch takes it, so the handler gets onError and then onFinished unless
            // cancelled.
            try {
                filter.initialize();
            } catch (RuntimeException e) {
                throw new QueryException("Invalid search filter: " + e.getMessage(), e);
            }
            List<FileSystemPath> files = new ArrayList<>();
            // A failing path is reported and skipped. On cancellation the remaining paths are not
            // listed, and no file is searched.
            for (DataPath path : paths) {
                if (scope.isCancelled()) {
                    break;
                }
                try {
                    files.addAll(resolver.files(path, Integer.MAX_VALUE, scope.token()));
                } catch (Exception e) {
                    handler.onError(new DataSourceException("Cannot read " + path.getPath(), path, e));
                }
            }
            long total = totalSize(files);
            handler.onLog(LogLevel.INFO, "Searching " + files.size() + " files, " + total + " bytes");
            long done = 0;
            // One id counter spans all files, so entry ids are unique across the whole search.
            long[] ids = { 0 };
            Batch batch = new Batch(handler::onEntry);
            for (int i = 0; i < files.size() && !scope.isCancelled(); i++) {
                FileSystemPath file = files.get(i);
                try {
                    readAll(file, 0, filter, scope, ids, batch);
                } catch (Exception e) {
                    handler.onError(new DataProviderException("Cannot read " + file.getPath(), unit(file), e));
                }
                // The batch is flushed after each file, even a failed one, so that file's matches
                // are out before progress moves. Example: files of 100 and 300 bytes report 100 of
                // 400 bytes and 1 of 2 files after the first.
                batch.flush();
                done += file.getSize();
                request.update(done, total, i + 1, files.size());
            }
        } catch (RuntimeException e) {
            LOG.debug("Search failed", e);
            handler.onError(e);
        } finally {
            // Read once, before scope.end(), so that progress, the context and the handler agree
            // on the outcome.
            boolean cancelled = scope.isCancelled();
            request.end(cancelled);
            scope.end();
            if (cancelled) {
                handler.onCancelled();
            } else {
                handler.onFinished();
            }
        }
    }
}
