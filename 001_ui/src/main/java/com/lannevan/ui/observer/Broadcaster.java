/*
 * Publish-subscribe contract. Listeners register and unregister, and notifyListeners passes one
 * object to them.
 */
package com.lannevan.ui.observer;

public interface Broadcaster<T> {
    void addListener(BroadcastListener<T> listener);
    void removeListener(BroadcastListener<T> listener);
    void notifyListeners(T object);
}
