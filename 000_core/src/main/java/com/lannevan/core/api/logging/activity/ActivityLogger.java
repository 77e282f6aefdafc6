package com.lannevan.core.api.logging.activity;

/**
 * Receives the activity of a long-running task. Implementers override the names they like: each caller-side name
 * (clear, reset, finish, complete, log, logError) falls through to the event name (onStarted, onFinished, onMessage,
 * onError).
 */
public interface ActivityLogger {

    default void onStarted() {
    }

    default void reset() {
        onStarted();
    }

    default void clear() {
        reset();
    }

    default void onFinished() {
    }

    default void complete() {
        onFinished();
    }

    default void finish() {
        complete();
    }

    default void onMessage(LogLevel level, String message) {
    }

    default void log(LogLevel level, String message) {
        onMessage(level, message);
    }

    default void onError(Exception exception) {
    }

    default void logError(Exception exception) {
        onError(exception);
    }
}
