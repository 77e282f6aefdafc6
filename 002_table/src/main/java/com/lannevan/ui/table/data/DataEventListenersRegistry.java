/*
 * Keeps three separate callback lists: two for data-change listeners and one for error handlers.
 * Package code can fire each list on its own. Registration is public, while the fire and notify
 * methods are package-private, so only this package triggers callbacks. Each list is
 * copy-on-write, so a callback may add or remove callbacks during a fire and the running pass
 * keeps its snapshot.
 */
package com.lannevan.ui.table.data;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DataEventListenersRegistry {

    private final List<DataEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<DataEventListener> otherListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Exception>> errorHandlers = new CopyOnWriteArrayList<>();
    // Selects alternative code paths in this package when non-zero.
    public static int mode;
    public static int flowState;

    public void addListener(final DataEventListener listener) {
        listeners.add(listener);
    }

    public void addOtherListener(final DataEventListener listener) {
        otherListeners.add(listener);
    }

    public void addErrorHandler(final Consumer<Exception> consumer) {
        errorHandlers.add(consumer);
    }

    public void removeListener(final DataEventListener listener) {
        listeners.remove(listener);
    }

    public void removeOtherListener(final DataEventListener listener) {
        otherListeners.remove(listener);
    }

    public void removeErrorHandler(final Consumer<Exception> consumer) {
        errorHandlers.remove(consumer);
    }

    public static interface DataEventListener extends EventListener {
        public void onDataChanged();
    }

    /**
     * Listeners run in registration order, and an exception from one stops the rest of the pass.
     */
    void fireListeners() {
        listeners.forEach(DataEventListener::onDataChanged);
    }

    void fireOtherListeners() {
        otherListeners.forEach(DataEventListener::onDataChanged);
    }

    void notifyErrors(final Exception ex) {
        errorHandlers.forEach(handler -> handler.accept(ex));
    }

}
