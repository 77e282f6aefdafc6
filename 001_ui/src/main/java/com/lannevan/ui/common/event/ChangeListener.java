package com.lannevan.ui.common.event;

/**
 * Told the new value after a change, usually given as a lambda.
 *
 * @param <T> the value type
 */
public interface ChangeListener<T> {

    void onChange(T value);
}
