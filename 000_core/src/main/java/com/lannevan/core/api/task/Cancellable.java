package com.lannevan.core.api.task;

/** A running task that can be cancelled. */
public interface Cancellable {

    void cancel();

    boolean isRunning();
}
