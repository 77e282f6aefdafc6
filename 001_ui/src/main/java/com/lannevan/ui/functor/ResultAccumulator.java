package com.lannevan.ui.functor;

import com.lannevan.core.api.result.ResultEntry;

import java.util.Collection;

/**
 * An interface for a class that can be notified of new result elements on a thread other than the one that it is to
 * flush to. It starts periodically flushing the new results into the UI thread and then is stopped when
 * the accumulation is done.
 * 
 */
public interface ResultAccumulator {

    /**
     * Every specified number of milliseconds, periodically flush the locally accumulated results to the
     * UI thread.
     * 
     * @param submissionPeriodInMillis
     *            time between accumulations.
     */
    public void startPeriodicFlush(long submissionPeriodInMillis);

    /**
     * Add all incoming results entries to the buffer.
     * 
     * @param result
     *            the incoming results.
     */
    public void addResults(Collection<ResultEntry> result);

    /**
     * No more future additions.
     */
    public void stop();

}
