/*
 * Listens to one search request's result stream, keeps running row and byte totals, and hands
 * every result entry to the results view through a throttled accumulator. The constructor builds
 * that accumulator in MONITOR mode for the controller's search text field, starts its 150 ms
 * periodic flush and wraps it in a collecting visitor. onResult counts each entry with a summary
 * visitor before passing it on. onComplete and onFinish both stop the accumulator and then share
 * cleanup. onError picks its reporting by exception type, steered by the shared
 * ResultSelector.counter that onFinish may raise.
 */
package com.lannevan.ui.functor.results;

import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.core.api.FatalException;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.visitor.ResultSummary;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.api.util.ErrorUtil;
import com.lannevan.core.api.util.FormatUtil;
import com.lannevan.core.kernel.engine.errors.WarningException;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.ResultAccumulator;
import com.lannevan.ui.functor.ResultAccumulatorFactory;
import com.lannevan.ui.functor.observer.TabItemSearchController;
import com.lannevan.ui.functor.search.AbortException;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.view.result.table.CollectingEntryVisitor;
import com.lannevan.ui.status2.StatusController;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

class ResultListener implements ResultCallback<ResultEntry> {

    // Encoded message texts, decoded once at class initialization
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static final Logger LOG = Logger.getLogger(ResultListener.class);

    /**
     * Batches entries for the view; onComplete and onFinish stop it before cleanup runs, ending
     * the flushing started in the constructor.
     */
    private final ResultAccumulator throttle;
    private final ResultEntryVisitor view;
    private final TabItemSearchController context;
    /**
     * Taken when the listener is built, so the logged duration runs from construction to
     * completion; built at 1000 ms and finished at 3500 ms gives formatDuration(2500).
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * Running totals over all results; AtomicLong keeps addAndGet from losing updates if results
     * arrive on several threads.
     */
    private final AtomicLong rowCount = new AtomicLong(0);
    private final AtomicLong byteCount = new AtomicLong(0);


    ResultListener(final TabItemSearchController context) {
        this.context = context;
        throttle = ResultAccumulatorFactory.create(AccumulationMode.MONITOR, context.searchTextField);
        throttle.startPeriodicFlush(150L);
        view = new CollectingEntryVisitor(throttle);
    }

    /**
     * XORs every character with a five-value key chosen by its position.
     */
    private static String decode(String encoded) {
        // Each character is XORed in place with the key for i % 5, so positions 0, 5 and 10 share
        // a key; applying the routine twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void onResult(ResultEntry result) {
        // A fresh summary per entry, so its counts cover only this entry while the fields hold the
        // totals.
        ResultSummary summary = new ResultSummary();
        result.accept(summary);
        rowCount.addAndGet(summary.getRowCount());
        byteCount.addAndGet(summary.getByteCount());
        LOG.debug(String.format(STRINGS[7], summary.getRowCount(), rowCount.get()));
        // Counting happens first, then the entry reaches the accumulator through the view visitor.
        result.accept(view);
        // Progress advances by this entry's bytes, not by the total.
        context.updateProgress(summary.getByteCount());
    }

    @Override
    public void onComplete() {
        throttle.stop();
        long endTime = System.currentTimeMillis();
        LOG.debug(STRINGS[6]);
        // Completion and finish differ only in the messages passed here and in onFinish's counter
        // step.
        cleanup(endTime, STRINGS[4], STRINGS[5]);
    }

    /**
     * Releases the profile and re-enables the search view before logging the totals and then the
     * elapsed time.
     */
    private void cleanup(long endTime, String summaryFormat, String durationPrefix) {
        ProfilesUsedBySearchOrTailController.getInstance().removeProfile(context.profile);
        context.enableSearchView();
        // Format arguments are the byte total first, then the row total already turned into text.
        logFormatted(summaryFormat, byteCount.get(), FormatUtil.formatCount(rowCount.get()));
        logInfo(durationPrefix + FormatUtil.formatDuration(endTime - startTime));
    }

    @Override
    public void onError(Exception exception) {
        // Read once, so every branch sees the same value. With counter at 0, an abort, warning or
        // storage error is reported only by its own branch and returns; with any other value it
        // also falls through to the error log and StatusController.
        int counter = ResultSelector.counter;
        if (exception instanceof AbortException) {
            LOG.debug(STRINGS[1]);
            logInfo(STRINGS[0]);
            if (counter == 0) {
                return;
            }
        }
        // A FatalException that reaches here returns with no logging at all.
        if (exception instanceof FatalException) {
            return;
        }
        if (exception instanceof WarningException) {
            context.logStatus(Severity.WARN, exception.getMessage());
            if (counter == 0) {
                return;
            }
        }
        // Storage errors go to the log with their stack trace and to the status view as a
        // described ERROR.
        if (exception instanceof DesktopStorageException) {
            LOG.warn(STRINGS[2], exception);
            context.logStatus(Severity.ERROR, ErrorUtil.describe(exception));
            if (counter == 0) {
                return;
            }
        }
        // Reached by any exception not matched above, and by matched ones when counter is not 0.
        LOG.error(STRINGS[3], exception);
        StatusController.getInstance().recordException(exception);
    }

    @Override
    public void onFinish() {
        throttle.stop();
        long endTime = System.currentTimeMillis();
        LOG.debug(STRINGS[10]);
        cleanup(endTime, STRINGS[8], STRINGS[9]);
        // Raising the shared counter changes how later onError calls treat aborts, warnings and
        // storage errors.
        if (AbstractItemModel.equalityToggle) {
            ResultSelector.counter++;
        }
    }

    @Override
    public void report(LogLevel level, String message) {
        context.logStatus(level, message);
    }

    @Override
    public ApiRequestContext getStatus() {
        return context.monitor;
    }


    private void logFormatted(String format, Object... args) {
        logInfo(String.format(format, args));
    }

    private void logInfo(String message) {
        context.logStatus(Severity.INFO, message);
    }

}
