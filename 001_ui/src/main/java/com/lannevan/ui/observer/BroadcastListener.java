/*
 * Single-method callback that receives each object a Broadcaster publishes, so it can be a lambda.
 */
package com.lannevan.ui.observer;

@FunctionalInterface
public interface BroadcastListener<T> {
    public void onEvent(T object);
}
