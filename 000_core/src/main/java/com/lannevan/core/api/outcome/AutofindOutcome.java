/*
 * Progress snapshot of a running request. The constructor fixes the amounts, item counts and
 * finished flag. Only elapsedSeconds can change afterwards, through its setter, and it is 0 until
 * then. getProgress turns the amounts into a percentage.
 */
package com.lannevan.core.api.outcome;

/**
 * Progress of a running request (autofind, search): processed and total amount (bytes) and items
 * (files), elapsed time.
 */
public class AutofindOutcome {

    private long processedAmount;

    private long totalAmount;

    private long processedItems;

    private long totalItems;

    private long elapsedSeconds;

    private boolean finished;

    public AutofindOutcome() {
    }

    public AutofindOutcome(long processedAmount, long totalAmount, long processedItems, long totalItems,
            boolean finished) {
        this.processedAmount = processedAmount;
        this.totalAmount = totalAmount;
        this.processedItems = processedItems;
        this.totalItems = totalItems;
        this.finished = finished;
    }

    /** Percentage (0-100) of the processed amount; 100 when finished. */
    public int getProgress() {
        // Finished wins over the counts, so a finished request shows 100 even if processedAmount
        // never reached totalAmount.
        if (finished) {
            return 100;
        }
        // A zero or negative total gives 0 rather than dividing by zero. Otherwise integer
        // division truncates: 250 of 1000 gives 25, 999 of 1000 gives 99. The min caps overshoot
        // at 100.
        return totalAmount <= 0 ? 0 : (int) Math.min(100, processedAmount * 100 / totalAmount);
    }

    /** The total amount to process. */
    public long getSize() {
        return totalAmount;
    }

    public long getProcessedAmount() {
        return processedAmount;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public long getProcessedItems() {
        return processedItems;
    }

    public long getTotalItems() {
        return totalItems;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(long elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }
}
