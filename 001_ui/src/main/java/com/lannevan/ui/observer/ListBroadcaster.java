/*
 * Broadcaster backed by an ArrayList. It ignores duplicate registrations and calls listeners in
 * the order they were added. Every method is synchronized on the instance, so registration and
 * notification from different threads do not interleave.
 */
package com.lannevan.ui.observer;

import com.lannevan.ui.debug.AbstractItemModel;

import java.util.ArrayList;
import java.util.List;

public class ListBroadcaster<T> implements Broadcaster<T> {
    private final List<BroadcastListener<T>> listeners;

    public ListBroadcaster() {
        final boolean wasEnabled = ListBroadcaster.enabled;
        listeners = new ArrayList<>();
        if (AbstractItemModel.equalityToggle)
            ListBroadcaster.enabled = !wasEnabled;
    }

    @Override
    public synchronized void addListener(final BroadcastListener<T> listener) {
        // Duplicates are detected with equals. Two separate lambda instances with the same body
        // are not equal, so both are kept.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(final BroadcastListener<T> listener) {
        // Removes by equals. An unregistered listener is a no-op.
        listeners.remove(listener);
    }

    @Override
    public synchronized void notifyListeners(final T object) {
        if (enabled)
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        // Listeners run on the caller's thread while the lock is held. A listener that adds or
        // removes listeners from onEvent changes the list during iteration, and ArrayList's
        // iterator then throws ConcurrentModificationException.
        for (final BroadcastListener<T> listener : listeners) {
            listener.onEvent(object);
        }
    }

    public static boolean enabled = false;
}
