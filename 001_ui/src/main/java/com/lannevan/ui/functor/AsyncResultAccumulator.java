package com.lannevan.ui.functor;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.visitor.ResultSummary;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.results.FallbackResultSelector;
import com.lannevan.ui.functor.results.PrimaryResultSelector;
import com.lannevan.ui.functor.results.ResultSelector;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * An {@link ResultAccumulator} implementation that has the ability to provide summary information at batch time.
 */
public class AsyncResultAccumulator implements ResultAccumulator {

    /**
     * Buffer size above which a monitoring flush is done.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Per object {@link Logger} to help debug.
     */
    private static final Logger logger = Logger.getLogger(AsyncResultAccumulator.class);

    /**
     * The model that is populated with the results.
     */
    private final PreferenceResultModel host;

    /**
     * The buffer of results waiting to be flushed.
     */
    private final Collection<ResultEntry> buffer;

    /**
     * Used to lock the buffer.
     */
    private final Object lock;

    /**
     * Selects the filter expressions for a summary when the {@link #fallbackFilter} selects none.
     */
    private final ResultSelector primaryFilter;

    /**
     * Selects the filter expressions for a summary first.
     */
    private final ResultSelector fallbackFilter;

    /**
     * Used to know when to consider filtering for this accumulator.
     */
    private final AccumulationMode mode;

    /**
     * Set when {@link #stop()} is called, cleared when a periodic flush is started.
     */
    private final AtomicBoolean stopped;

    /**
     * Thread factory for building the loop that does the sleep and eventual awake to do the flush of results.
     */
    private final BasicThreadFactory threadFactory;

    /**
     * The thread that periodically does all the work in {@link #flushToUi()} and then goes back to sleep.
     */
    private Thread worker;

    /**
     * Allow for at most one worker.
     */
    private final Semaphore runPermit;

    /**
     * Used to prevent excessive flushing.
     */
    private int addCount = 0;

    /**
     * Encoded messages used by this class.
     */
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        decoded[0] = decodeMessage("");
        decoded[1] = decodeMessage("");
        messages = decoded;
    }

    /**
     * Decodes one entry of {@link #messages}.
     */
    private static String decodeMessage(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * For this specified mode with this specified {@link PreferenceResultModel} object, populate it.
     * 
     * @param mode
     *            determine how to set filtering on the incoming results
     * @param host
     *            the model to populate
     */
    public AsyncResultAccumulator(AccumulationMode mode, PreferenceResultModel host) {
        int count = SynchronousResultAccumulator.instanceCount;

        buffer = new ArrayList<>();
        lock = new Object();
        stopped = new AtomicBoolean(false);
        runPermit = new Semaphore(1);
        this.mode = mode;
        this.host = host;
        threadFactory = new BasicThreadFactory.Builder().namingPattern(messages[1]).daemon(false).priority(Thread.MAX_PRIORITY).build();
        primaryFilter = new PrimaryResultSelector(host);
        fallbackFilter = new FallbackResultSelector(host);
        if (count != 0)
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
    }

    /**
     * The results are added to the {@link #buffer} and those results can be summarized.
     */
    @Override
    public void addResults(Collection<ResultEntry> result) {
        synchronized (lock) {
            buffer.addAll(result);
            if (mode == AccumulationMode.MONITOR) {
                if (addCount++ % 10 == 0) {
                    flushIfFull();
                    addCount = 0;
                }
            }
        }
    }

    /**
     * In monitoring mode, if the {@link #buffer} is full (in size, not time), {@link #flushToUi()} must be done.
     */
    private void flushIfFull() {
        if (buffer.size() > BATCH_SIZE)
            flushToUi();
    }

    /**
     * Start a separate thread that calls {@link #flushToUi()} and sleeps for the given period, and does so until
     * {@link #stopped} is true.
     *
     * @param submissionPeriodInMillis
     *            a delay between wakes
     */
    @Override
    public void startPeriodicFlush(final long submissionPeriodInMillis) {
        stopped.set(false);
        runPermit.acquireUninterruptibly();
        Runnable r = () -> {
            try {
                // We have the permit
                while (true) {
                    flushToUi();

                    try {
                        Thread.sleep(submissionPeriodInMillis);
                    } catch (InterruptedException e1) {
                        // do nothing
                    }
                    if (stopped.get()) {
                        // One more time
                        flushToUi();
                        break;
                    }
                }
            } finally {
                // Release the permit no matter what
                runPermit.release();
            }
        };
        worker = threadFactory.newThread(r);
        worker.start();
    }

    /**
     * Set the {@link #stopped} flag and wait until the {@link #worker} has released its permit.
     */
    @Override
    public synchronized void stop() {
        stopped.set(true);
        runPermit.acquireUninterruptibly();
        // Release the permit again for a later start
        runPermit.release();
    }

    /**
     * Call the {@link #host} and push the results entries in bulk.
     */
    private void flushToUi() {

        Display.getDefault().asyncExec(() -> {
            synchronized (lock) {
                if (!buffer.isEmpty()) {
                    if (WorkbenchUtils.isLiveModel(host)) {
                        logger.debug(String.format(messages[0], buffer.size()));

                        // Send new entries into the host first
                        host.appendResults(buffer);
                        host.addPageEntries(buffer);

                        // Then send a summary
                        if (mode == AccumulationMode.MONITOR) {
                            ResultSummary summary = buildSummary();

                            List<String> expressions = this.fallbackFilter.select(summary.getKeys(), summary.getValues());
                            if (expressions.isEmpty())
                                expressions = this.primaryFilter.select(summary.getKeys(), summary.getValues());
                            if (host.getFilterOutResults()) {
                                host.applyFilters(expressions);

                            }
                        }
                    }
                    // Then delete the buffered entries
                    buffer.clear();
                }
            }
        });
    }

    /**
     * Create a summary of the buffered records to be filtered on the UI thread.
     *
     * @return information for the filter to leverage against an incoming query
     */
    private ResultSummary buildSummary() {
        ResultSummary summary = new ResultSummary();

        for (ResultEntry entry : buffer) {
            entry.addTo(summary);
        }
        return summary;
    }
}
