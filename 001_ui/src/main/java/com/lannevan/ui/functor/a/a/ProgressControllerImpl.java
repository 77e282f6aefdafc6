/*
 * Tracks running requests for the UI and broadcasts their progress to registered listeners.
 * startMonitoring seeds a cached outcome for a request, starts a thread that raises its
 * elapsed-seconds count once a second and rebroadcasts it, and subscribes a callback to the
 * progress service. Results from the service replace the cached outcome through notifyListeners,
 * so from then on the ticking thread stamps seconds onto the newest result. The thread runs until
 * the callback sees the request finish, report an error or get cancelled. refreshProgress replays
 * the cached outcome on demand.
 */
package com.lannevan.ui.functor.a.a;

import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.progress.ProgressService;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.ui.application.importing.ConfigurationImporterDialog;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProgressControllerImpl {

    public static boolean quietMode;
    private static final Logger logger = Logger.getLogger(ConfigurationImporterDialog.class);

    @Autowired
    private ProgressService progressService;

    /**
     * Copy-on-write lists let ticker threads and service callbacks iterate the listeners while the
     * UI adds or removes them, and each pass sees a snapshot.
     */
    private final List<SimpleProgressListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Requests already being monitored, so that a repeated startMonitoring call for the same
     * request does not start a second ticker.
     */
    private final List<ApiRequestContext> activeMonitors = new CopyOnWriteArrayList<>();
    /**
     * Latest outcome per request, written by startMonitoring and notifyListeners and read by the
     * ticker and refreshProgress; entries are never removed here.
     */
    private final ConcurrentMap<ApiRequestContext, AutofindOutcome> results = new ConcurrentHashMap<>();

    public ProgressControllerImpl() {
        boolean quiet = quietMode;
        if (quiet) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    public void addListener(final SimpleProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final SimpleProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Caches a non-null result for its request, or, given a null result, falls back to the cached
     * one, then passes the pair to the listeners. For example, refreshProgress(m) after a result r
     * was stored for m sends (m, r); with no cache entry the listeners receive null.
     */
    public void notifyListeners(final ApiRequestContext monitor, AutofindOutcome result) {
        boolean quiet = quietMode;
        if (monitor != null && result != null) {
            results.put(monitor, result);
        }

        if (result == null && monitor != null) {
            result = results.get(monitor);
        }

        Iterator<SimpleProgressListener> iterator = listeners.iterator();
        boolean skipCheck = quiet;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            iterator.next().onProgress(monitor, result);
        }
    }

    public void refreshProgress(final ApiRequestContext monitor) {
        notifyListeners(monitor, null);
    }

    /**
     * Seeds a blank outcome so the ticker's first lookup finds an entry, then starts one ticker
     * thread for the request and subscribes for service results; a request already in
     * activeMonitors is ignored.
     */
    public void startMonitoring(final ApiRequestContext monitor) {
        if (!activeMonitors.contains(monitor)) {
            activeMonitors.add(monitor);
            results.put(monitor, new AutofindOutcome());

            // Shared with the callback: counter holds whole seconds since the start, and done ends
            // the ticker loop.
            final AtomicLong counter = new AtomicLong(0);
            final AtomicBoolean done = new AtomicBoolean(false);

            // Ticks the elapsed seconds until the progress service reports completion.
            final Runnable runnable = () -> {
                boolean skipCheck = quietMode;
                while (skipCheck || !done.get()) {
                    skipCheck = false;
                    // Reads the cache on every tick, so once onResult has stored a service result
                    // the seconds are written onto that newer object instead of the seed.
                    final AutofindOutcome outcome = results.get(monitor);
                    // Incremented before use, so the first broadcast shows 1 second and the third
                    // shows 3.
                    outcome.setElapsedSeconds(counter.addAndGet(1));
                    notifyListeners(monitor, outcome);

                    try {
                        Thread.sleep(1_000);
                    } catch (InterruptedException ex) {
                        // An interrupt is logged and the loop carries on; only done ends it.
                        logger.error(errorText, ex);
                    }
                }
            };
            // A new thread for each monitored request; it keeps running until done is set.
            new Thread(runnable).start();

            progressService.subscribe(new ProgressResultResultCallback(done, counter, monitor));
        }
    }

    /**
     * Only drops the request from activeMonitors; its cached outcome stays, so refreshProgress can
     * still replay it.
     */
    public void stopMonitoring(final ApiRequestContext monitor) {
        activeMonitors.remove(monitor);
    }

    /**
     * Bridges progress service callbacks to this controller: finish, cancel and error each set
     * done, which stops the ticker, and each result is broadcast.
     */
    private class ProgressResultResultCallback implements ResultCallback<AutofindOutcome> {

        private final AtomicBoolean done;
        private final AtomicLong counter;
        private final ApiRequestContext monitor;

        public ProgressResultResultCallback(final AtomicBoolean done, final AtomicLong counter, final ApiRequestContext monitor) {
            boolean quiet = quietMode;
            this.done = done;
            this.counter = counter;
            this.monitor = monitor;

            if (AbstractItemModel.equalityToggle) {
                quietMode = !quiet;
            }
        }

        @Override
        public void onCancelled() {
            done.set(true);
        }

        @Override
        public void onFinished() {
            done.set(true);
        }

        @Override
        public void onResult(final AutofindOutcome result) {
            // Stamps the current tick count on the incoming result so it shows the same elapsed
            // time the ticker last sent, before notifyListeners caches it.
            result.setElapsedSeconds(counter.get());

            notifyListeners(monitor, result);
        }

        /**
         * Log messages from the service are ignored.
         */
        @Override
        public void onMessage(final LogLevel level, final String message) {
        }

        @Override
        public void onError(final Exception ex) {
            done.set(true);
        }

        @Override
        public ApiRequestContext getRequestContext() {
            return monitor;
        }
    }

    private static final String errorText;

    // Decodes the stored text with a repeating XOR key.
    static {
        // The key cycles every five characters by index % 5; the interned result is the text
        // logged when the ticker is interrupted.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        errorText = new String(chars).intern();
    }

}
