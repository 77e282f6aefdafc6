/*
 * Collects what the asynchronous services deliver during tests. Every result or handled entry is
 * flattened into its leaf split entries, and errors are kept. Any of the three end callbacks
 * records its name and releases the latch that awaitEnd waits on. The token is returned as the
 * request context, so cancelling it from a test reaches the running request.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.entry.visitor.EntrySplitCollector;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.handler.EntryHandler;
import com.lannevan.core.kernel.task.CancellationToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Test callback of the services: collects the split entries, errors and how the request ended. */
class Collecting implements EntryHandler<ResultEntry>, ResultCallback<ResultEntry> {

    /**
     * Returned by getRequestContext. SearchServiceTest cancels it from onEach to stop a search.
     */
    final CancellationToken token = new CancellationToken();

    /**
     * Callbacks may arrive on service threads while the test thread reads, so the lists are
     * thread-safe.
     */
    final List<SplitEntry> entries = new CopyOnWriteArrayList<>();

    final List<Exception> errors = new CopyOnWriteArrayList<>();

    /**
     * A count of one releases the waiter on the first end signal. A later signal does not block
     * but overwrites end.
     */
    final CountDownLatch ended = new CountDownLatch(1);

    /**
     * Written before the latch counts down, so awaitEnd returns the name of the end that released
     * it, unless a later end overwrites it first.
     */
    volatile String end;

    /**
     * A hook run after each result. It does nothing by default, and tests replace it to act during
     * a request.
     */
    volatile Consumer<ResultEntry> onEach = entry -> { };

    @Override
    public void onEntry(ResultEntry entry) {
        onResult(entry);
    }

    @Override
    public void onResult(ResultEntry entry) {
        // A grouping entry is reduced to its leaf split entries, so texts() never sees groups.
        EntrySplitCollector collector = new EntrySplitCollector();
        entry.accept(collector);
        entries.addAll(collector.getEntries());
        // The hook runs after the entries are added, so it sees them already collected.
        onEach.accept(entry);
    }

    @Override
    public void onLog(LogLevel level, String message) {
    }

    @Override
    public void onError(Exception exception) {
        errors.add(exception);
    }

    @Override
    public void onFinished() {
        finish("finished");
    }

    @Override
    public void onCompleted() {
        finish("completed");
    }

    @Override
    public void onCancelled() {
        finish("cancelled");
    }

    @Override
    public ApiRequestContext getRequestContext() {
        return token;
    }

    private void finish(String how) {
        end = how;
        ended.countDown();
    }

    String awaitEnd() throws InterruptedException {
        // Waits up to ten seconds. A request that never ends fails the test instead of hanging it.
        if (!ended.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the request did not end");
        }
        return end;
    }

    /**
     * Texts come in arrival order, which the tests compare against expected lists.
     */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        entries.forEach(entry -> texts.add(entry.getText()));
        return texts;
    }
}
