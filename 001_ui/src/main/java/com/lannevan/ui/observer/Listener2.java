package com.lannevan.ui.observer;

/**
 * Listener of the events a {@link Broadcaster} sends.
 *
 * @param <T> the event type
 */
public interface Listener2<T> extends BroadcastListener<T> {
}
