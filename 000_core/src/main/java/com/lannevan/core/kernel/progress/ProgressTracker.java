package com.lannevan.core.kernel.progress;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.progress.ProgressService;
import com.lannevan.core.api.request.ApiRequestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Progress of the running requests, by request context. A subscriber gets each outcome of the request of its
 * context and then the end of the request; one that subscribes before the request starts waits for it, one that
 * subscribes to an ended context is told at once that it ended.
 */
public class ProgressTracker implements ProgressService {

    private static final Logger LOG = Logger.getLogger(ProgressTracker.class);

    private final Map<ApiRequestContext, Request> running = new HashMap<>();

    private final Map<ApiRequestContext, List<ResultCallback<AutofindOutcome>>> waiting = new HashMap<>();

    @Override
    public void subscribe(ResultCallback<AutofindOutcome> callback) {
        ApiRequestContext context = callback.getRequestContext();
        AutofindOutcome last;
        synchronized (this) {
            Request request = context == null ? null : running.get(context);
            if (request == null) {
                if (context != null && context.isActive()) {
                    waiting.computeIfAbsent(context, c -> new ArrayList<>()).add(callback);
                    return;
                }
                last = null;
            } else {
                request.subscribers.add(callback);
                last = request.outcome;
            }
        }
        if (last != null) {
            notify(callback, last);
        } else if (context == null || !context.isActive()) {
            callback.onCompleted();
        }
    }

    /** Registers a request of the context; call before the request is handed to another thread. */
    public synchronized Request start(ApiRequestContext context) {
        Request request = new Request(context);
        if (context != null) {
            running.put(context, request);
            List<ResultCallback<AutofindOutcome>> subscribers = waiting.remove(context);
            if (subscribers != null) {
                request.subscribers.addAll(subscribers);
            }
        }
        return request;
    }

    private static void notify(ResultCallback<AutofindOutcome> callback, AutofindOutcome outcome) {
        try {
            callback.onResult(outcome);
        } catch (RuntimeException e) {
            LOG.warn("Progress subscriber failed", e);
        }
    }

    /** One running request: its last outcome and its subscribers. */
    public final class Request {

        private final ApiRequestContext context;

        private final List<ResultCallback<AutofindOutcome>> subscribers = new ArrayList<>();

        private AutofindOutcome outcome;

        private Request(ApiRequestContext context) {
            this.context = context;
        }

        public void update(long processedAmount, long totalAmount, long processedItems, long totalItems) {
            AutofindOutcome next = new AutofindOutcome(processedAmount, totalAmount, processedItems, totalItems, false);
            List<ResultCallback<AutofindOutcome>> targets;
            synchronized (ProgressTracker.this) {
                outcome = next;
                targets = new ArrayList<>(subscribers);
            }
            targets.forEach(callback -> ProgressTracker.notify(callback, next));
        }

        /** Ends the request: subscribers get the final outcome and then the end. */
        public void end(boolean cancelled) {
            List<ResultCallback<AutofindOutcome>> targets;
            synchronized (ProgressTracker.this) {
                if (context != null && running.get(context) == this) {
                    running.remove(context);
                }
                targets = new ArrayList<>(subscribers);
                subscribers.clear();
            }
            AutofindOutcome last = outcome == null ? new AutofindOutcome(0, 0, 0, 0, true)
                    : new AutofindOutcome(outcome.getProcessedAmount(), outcome.getTotalAmount(),
                            outcome.getProcessedItems(), outcome.getTotalItems(), true);
            for (ResultCallback<AutofindOutcome> callback : targets) {
                ProgressTracker.notify(callback, last);
                if (cancelled) {
                    callback.onCancelled();
                } else {
                    callback.onCompleted();
                }
            }
        }
    }
}
