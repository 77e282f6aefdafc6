package com.lannevan.ui.table.contextmenu;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs a task on a scheduled executor after a delay.
 */
class DelayedRunner {

    static final long DELAY_MILLIS = 300L;

    private final Consumer<Boolean> listener;

    private ScheduledExecutorService executor;

    /**
     * Creates a new DelayedRunner with the specified listener.
     *
     * @param listener The consumer that will receive the state
     */
    public DelayedRunner(Consumer<Boolean> listener) {
        this.listener = listener;
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Schedules the listener call and the given code after a delay.
     *
     * @param isBusy The value passed to the listener when the delay elapses
     * @param debounceDelay Additional delay in milliseconds
     * @param cancelRunner Code to run after the listener was called
     * @return A future representing the scheduled task
     */
    ScheduledFuture<?> schedule(boolean isBusy, Long debounceDelay, Runnable cancelRunner) {
        ensureExecutor();
        long delay = debounceDelay + DELAY_MILLIS;
        Runnable task = () -> {
            listener.accept(isBusy);
            cancelRunner.run();
        };
        return executor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    private void ensureExecutor() {
        if (executor.isShutdown()) {
            this.executor = Executors.newSingleThreadScheduledExecutor();
        }
    }
    
    /**
     * Shuts down the executor
     */
    public void shutdown() {
        executor.shutdown();
    }
}
