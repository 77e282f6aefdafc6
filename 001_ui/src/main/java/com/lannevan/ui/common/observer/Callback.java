package com.lannevan.ui.common.observer;

/**
 * Argument-less notification, usually given as a lambda.
 */
public interface Callback {

    void call();
}
