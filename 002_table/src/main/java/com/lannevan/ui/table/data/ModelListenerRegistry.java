/*
 * Holds chart update listeners in a copy-on-write list. It broadcasts row additions, removals, and
 * started, finished and changed events to each listener in registration order. Every notify method
 * goes through forEachListener, so iteration uses a snapshot and a listener may unregister itself
 * while it is being notified.
 */
package com.lannevan.ui.table.data;

import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

class ModelListenerRegistry {
    private final List<ChartUpdateListener> listeners = new CopyOnWriteArrayList<>();

    void addListener(final ChartUpdateListener listener) {
        listeners.add(listener);
    }

    void removeListener(final ChartUpdateListener listener) {
        listeners.remove(listener);
    }

    void notifyRowsAdded(final List<TableRow> rows) {
        forEachListener(l -> l.onRowsAdded(rows));
    }

    void notifyRowsRemoved(final List<TableRow> rows) {
        forEachListener(l -> l.onRowsRemoved(rows));
    }

    void notifyStarted() {
        forEachListener(ChartUpdateListener::onStarted);
    }

    void notifyFinished() {
        forEachListener(ChartUpdateListener::onFinished);
    }

    void notifyChanged() {
        forEachListener(ChartUpdateListener::onChanged);
    }

    void forEachListener(final Consumer<? super ChartUpdateListener> consumer) {
        listeners.forEach(consumer);
    }

    void clearListeners() {
        listeners.clear();
    }
}
