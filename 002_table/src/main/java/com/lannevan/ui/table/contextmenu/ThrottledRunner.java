package com.lannevan.ui.table.contextmenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A utility class to run tasks with adaptive throttling.
 * 
 * <p>
 * The throttling is based on the execution time of the previous executions.
 * Long execution time increases the delay between executions and vice versa.
 * If additional triggers are received during the throttling delay, the task
 * is scheduled to run again after the delay.
 * </p>
 */
public class ThrottledRunner {

    private final long minDelay;
    private final long maxDelay;

    private long currentDelay;
    private final Runnable task;

    private AtomicBoolean running;
    private AtomicBoolean pending;

    private long lastRunTime;

    private ExecutorService workerExecutor;
    private ExecutorService timerExecutor;

    /**
     * Constructs a new ThrottledRunner with the specified parameters.
     *
     * @param minDelay The minimum delay between executions in milliseconds
     * @param maxDelay The maximum delay between executions in milliseconds
     * @param task The task to execute
     */
    public ThrottledRunner(long minDelay, long maxDelay, Runnable task) {
        this.task = task;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = this.minDelay;
    }

    private void initialize() {
        if (this.workerExecutor == null) {
            this.running = new AtomicBoolean(false);
            this.pending = new AtomicBoolean(false);
            this.workerExecutor = Executors.newSingleThreadExecutor();
            this.timerExecutor = Executors.newSingleThreadExecutor();
            this.lastRunTime = 0L;
        }
    }

    /**
     * Triggers the task execution with throttling.
     * The task will run if no other execution is in progress
     * and the throttling period has elapsed.
     */
    public void trigger() {
        if (this.workerExecutor == null) {
            initialize();
        }
        this.workerExecutor.execute(this::execute);
    }

    /**
     * Stops all executors and cleans up resources.
     */
    public void stop() {
        if (this.workerExecutor != null) {
            this.workerExecutor.shutdownNow();
            this.workerExecutor = null;
        }
        if (this.timerExecutor != null) {
            this.timerExecutor.shutdownNow();
            this.timerExecutor = null;
        }
    }

    /**
     * Executes the task with throttling logic.
     * Measures execution time and adjusts the throttling delay accordingly.
     */
    public void execute() {
        if (this.running.compareAndSet(false, true)) {
            if (System.currentTimeMillis() - this.lastRunTime < this.currentDelay) {
                scheduleRun(this.currentDelay);
                this.running.set(false);
                return;
            }

            long startTime = System.currentTimeMillis();
            this.task.run();
            this.lastRunTime = System.currentTimeMillis();
            this.currentDelay = Math.max(this.minDelay,
                    Math.min(this.maxDelay, this.lastRunTime - startTime));

            this.running.set(false);
            if (!TableContextMenu.debugMode) {
                return;
            }
        }
        scheduleRun(this.currentDelay);
    }

    private void scheduleRun(long delay) {
        if (this.pending.compareAndSet(false, true)) {
            this.timerExecutor.execute(() -> {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                this.pending.set(false);
                trigger();
            });
        }
    }

    /**
     * Gets the current delay value used for throttling.
     *
     * @return The current delay in milliseconds
     */
    public Long getCurrentDelay() {
        return this.currentDelay;
    }
}
