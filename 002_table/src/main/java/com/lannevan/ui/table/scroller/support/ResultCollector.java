/*
 * Turns one asynchronous fetch into a blocking call. The fetch service pushes entries through
 * onResult into a ResultCollection. Any one of onCompleted, onCancelled or onError releases a
 * single-count latch that awaitCompletion waits on. Notifications and error messages go to the
 * StatusController, tagged with the given message sink. Each instance serves a single fetch, and
 * getEntries is meant to be read after awaitCompletion returns, as DefaultResultFetcher does while
 * it holds the data source lock.
 */
package com.lannevan.ui.table.scroller.support;

import com.lannevan.core.api.event.EventSink;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.status.report.Notification;
import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.result.collection.ResultCollection;
import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.core.kernel.event.EventSinkImpl;
import com.lannevan.ui.notification.sink.MessageSink;
import com.lannevan.ui.status2.StatusController;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Collector of all entries. In addition this collector also passes the notifications from the
 * callback to the status controller.
 */
class ResultCollector implements ResultCallback<ResultEntry> {

    private final ResultCollection collection;
    private final CountDownLatch   latch;

    private final EventSink        eventSink;

    private final MessageSink      statusSource;

    private static final String    stateErrorMessage;

    /**
     * Constructor with mandatory parameters.
     * @param statusSource for notifications.
     */

    ResultCollector(final MessageSink statusSource) {
        this.collection = new ResultCollection();
        // With a count of one, the first terminal callback opens the latch; later countDown calls
        // leave it at zero.
        this.latch = new CountDownLatch(1);
        this.eventSink = new EventSinkImpl();
        this.statusSource = statusSource;
    }

    void awaitCompletion() {
        try {
            // If the waiting thread is interrupted, the method returns at once, so the caller may
            // read only the entries collected so far.
            latch.await();
        } catch (final InterruptedException e) {
            // Nothing to do here.
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompleted() {
        latch.countDown();
    }

    @Override
    public void onCancelled() {
        latch.countDown();
    }

    @Override
    public void onError(final Exception exception) {
        // The error is reported before the latch is released, so the report is issued before the
        // waiting fetcher resumes.
        StatusController.getInstance().report(FeedbackKind.EXCEPTION, statusSource, exception.getMessage());
        latch.countDown();
    }

    @Override
    public void onNotification(final Notification notification, final String message) {
        // Notifications that map to no status type are shown as INFO_FEEDBACK.
        final FeedbackKind statusType = notification.toStatusType().orElse(FeedbackKind.INFO_FEEDBACK);
        StatusController.getInstance().report(statusType, statusSource, message);
    }

    /**
     * For each received result, the result will be transmitted to the actual collector. If the
     * callback was already completed, this method will throw an IllegalStateException.
     */
    @Override
    public void onResult(final ResultEntry result) {
        try {
            // A zero count means a terminal callback has already fired, so results that arrive
            // late are rejected with an IllegalStateException instead of being added while the
            // caller reads the collection.
            if (this.latch.getCount() == 0) {
                throw new IllegalStateException(stateErrorMessage);
            }

            // The entry adds itself to the collection rather than the collector choosing how to
            // store it.
            result.addTo(collection);
        } catch (final IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public EventSink getEventSink() {
        // Each collector has its own event sink, created in the constructor.
        return eventSink;
    }

    /**
     * Returns all collected entries.
     * @return list of all entries
     */
    public List<ResultEntry> getEntries() {
        return collection.getEntries();
    }

    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 22);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 12);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 120);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 106);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 125);
                    break;
            }
        }
        stateErrorMessage = new String(chars).intern();
    }
}
