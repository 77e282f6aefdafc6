package com.lannevan.core.kernel.task;

import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.task.Cancellable;

/** The context of one running request: it starts once, can be cancelled, and ends once. */
public class CancellationToken implements ApiRequestContext, Cancellable {

    private enum State {
        NEW, RUNNING, CANCELLED, DONE
    }

    private volatile State state = State.NEW;

    /** Marks the request as started; false when it was cancelled or has already started. */
    public synchronized boolean tryStart() {
        if (state != State.NEW) {
            return false;
        }
        state = State.RUNNING;
        return true;
    }

    @Override
    public synchronized void cancel() {
        if (state == State.NEW || state == State.RUNNING) {
            state = State.CANCELLED;
        }
    }

    @Override
    public synchronized void done() {
        if (state == State.NEW || state == State.RUNNING) {
            state = State.DONE;
        }
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    @Override
    public boolean isRunning() {
        return state == State.RUNNING;
    }

    @Override
    public boolean isActive() {
        return state == State.NEW || state == State.RUNNING;
    }
}
