package com.lannevan.ui.common.observer;

import com.lannevan.ui.observer.BroadcastListener;

/**
 * Listener of the events a broadcaster sends, usually given as a lambda.
 *
 * @param <T> the event type
 */
public interface EventListener<T> extends BroadcastListener<T> {
}
