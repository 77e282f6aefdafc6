package com.lannevan.ui.functor;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * Implements the {@link ResultAccumulator} interface.
 */
public class SynchronousResultAccumulator implements ResultAccumulator {

    /**
     * Number of result entries before a flush will be done regardless of the time.
     */
    private static final int FLUSH_THRESHOLD = 10000;

    /**
     * The host object that will be displaying the results.
     */
    private final PreferenceResultModel host;

    /**
     * The buffer that this object will accumulate results in and if all goes well, eventually flush to the host.
     */
    private final List<ResultEntry> buffer;

    /**
     * The time in ms from 1/1/70 at which the last flush was done.
     */
    long lastFlushTime;

    /**
     * Builds the thread of the periodic flusher.
     */
    private final BasicThreadFactory threadFactory;

    /**
     * Whether {@link #stop()} was called.
     */
    boolean stopRequested;

    /**
     * This instance's log4j {@link Logger}.
     */
    private static final Logger logger = Logger.getLogger(SynchronousResultAccumulator.class);

    /**
     * Encoded messages used by this class.
     */
    private static final String[] messages;

    /**
     * Encoded messages used by the periodic flusher.
     */
    private static final String[] periodicFlushMessages;

    static {
        String[] decoded = new String[6];
        decoded[0] = decodeMessage("");
        decoded[1] = decodeMessage("");
        decoded[2] = decodeMessage("");
        decoded[3] = decodeMessage("");
        decoded[4] = decodeMessage("");
        decoded[5] = decodeMessage("");
        messages = decoded;

        String[] decodedFlush = new String[2];
        decodedFlush[0] = decodePeriodicFlushMessage("");
        decodedFlush[1] = decodePeriodicFlushMessage("");
        periodicFlushMessages = decodedFlush;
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
                    mask = 105;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Decodes one entry of {@link #periodicFlushMessages}.
     */
    private static String decodePeriodicFlushMessage(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Counter incremented on construction while {@link AbstractItemModel#equalityToggle} is set.
     */
    public static int instanceCount = 0;

    /**
     * Dependency injection constructor of the {@link SynchronousResultAccumulator} object that sets the host object.
     * 
     * @param host
     *            the host object to populate
     */
    public SynchronousResultAccumulator(PreferenceResultModel host) {
        if (AbstractItemModel.equalityToggle)
            ++instanceCount;
        buffer = new ArrayList<>();
        this.host = host;
        threadFactory = new BasicThreadFactory.Builder().namingPattern(messages[2]).daemon(false).priority(Thread.MAX_PRIORITY).build();
        host.setPagerEnabled(false);
    }

    /**
     * Periodically flush the buffer to the {@link #host} object.
     * 
     * @param submissionPeriodInMillis
     *            time between add command executions
     */
    @Override
    public void startPeriodicFlush(final long submissionPeriodInMillis) {
        if (host.getDelegate() != null)
            host.getDelegate().clear();

        Runnable timer = new Runnable() {

            @Override
            public void run() {
                while (true) {
                    if (System.currentTimeMillis() - lastFlushTime > submissionPeriodInMillis)
                        try {
                            flush();
                        }
                        catch (Exception e) {
                            logError(periodicFlushMessages[1], e);
                            scheduleErrorReport(e);
                            throw e;
                        }
                    // Sleep a little bit
                    try {
                        Thread.sleep(submissionPeriodInMillis);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                    if (stopRequested)
                        break;
                }
            }

            private void scheduleErrorReport(final Throwable e) {
                new UIJob(periodicFlushMessages[0]) {

                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {

                        StatusController.getInstance().recordEventForTab(Severity.ERROR,
                                                                   WorkbenchUtils.getSelectedTab().getTabKind(),
                                                                   e.getMessage());

                        return Status.CANCEL_STATUS;
                    }
                }.schedule();

            }
        };

        threadFactory.newThread(timer).start();
    }

    final void logError(String msg, Exception e){
        logger.error(msg+messages[3]+e.getMessage(), e);
    }
    /**
     *
     * Add all passed in results to the {@link #buffer}. If there are a lot of these then flush.
     *
     * @param result
     *            the incoming results
     */
    @Override
    public void addResults(Collection<ResultEntry> result) {
        try {
            synchronized (buffer) {
                buffer.addAll(result);
                // If there are a lot then flush now
                if (buffer.size() > FLUSH_THRESHOLD)
                    flush();
            }
        }
        catch (Exception e) {
            reportError(messages[1], e);
            stop();
        }

    }

    private void reportError(String msg, Exception e){
        logError(msg, e);
        try {
            StatusController.getInstance().recordEventForTab(Severity.ERROR,
                    WorkbenchUtils.getSelectedTab().getTabKind(),
                                                       e.getMessage());
        } catch(Exception ex){
            logError(messages[4],e);
            logError(messages[5],ex);
        }
    }
    /**
     * No more future additions.
     */
     @Override
    public void stop() {
        stopRequested = true;
        try {
            flush();
        } catch (Exception e){
             logError(messages[0], e);
             StatusController.getInstance().recordEventForTab(Severity.ERROR,
                     WorkbenchUtils.getSelectedTab().getTabKind(),
                         e.getMessage());
        }
    }

    /**
     * Transfer all {@link #buffer} contents to the {@link #host} object.
     */
    final void flush() {
        synchronized (buffer) {
            if (!buffer.isEmpty()) {
                // Send new entries into the host first
                host.addPageEntries(buffer);
                // The history content model, if any
                ResultCollector history = host.getDelegate();

                // Add to settings as well
                host.getSettings().addEntries(new ArrayList<>(buffer));
                if (history != null)
                    history.addEntries(buffer);

                // Only then can they be deleted
                buffer.clear();
                // Record this for next calculation
                lastFlushTime = System.currentTimeMillis();
            }
        }
    }

}
