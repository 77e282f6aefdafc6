package com.lannevan.ui.common.observer;

import com.lannevan.ui.observer.BroadcastListener;

/**
 * Observer of a changing value (selected entry, running state, filter selection...), usually given as a lambda.
 *
 * @param <T> the value type
 */
public interface EntryObserver<T> extends BroadcastListener<T> {
}
