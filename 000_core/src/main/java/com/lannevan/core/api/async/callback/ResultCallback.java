package com.lannevan.core.api.async.callback;

import com.lannevan.core.api.event.EventSink;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.status.report.Notification;

/**
 * Receives the results, messages and end of an asynchronous request. A service calls onStart, onResult,
 * onMessage/onNotification and onError for the failure of a single file, then onCompleted or onCancelled; a request
 * that fails as a whole ends with onError alone. It reads getRequestContext.
 * Implementers override the names they like: the other names fall through to them.
 */
public interface ResultCallback<T> {

    void onResult(T result);

    void onError(Exception exception);

    default void onStart() {
    }

    default void onCompleted() {
        onComplete();
    }

    default void onComplete() {
        onSuccess();
    }

    default void onSuccess() {
        onFinished();
    }

    default void onFinished() {
        onFinish();
    }

    default void onFinish() {
    }

    default void onCancelled() {
        onFinished();
    }

    /** Activity message of the running request. */
    default void onMessage(LogLevel level, String message) {
        report(level, message);
    }

    default void report(LogLevel level, String message) {
        log(level, message);
    }

    default void log(LogLevel level, String message) {
    }

    /** Status notice meant for the user. */
    default void onNotification(Notification notification, String message) {
    }

    default ApiRequestContext getRequestContext() {
        return getStatus();
    }

    default ApiRequestContext getStatus() {
        return getApiConfig();
    }

    default ApiRequestContext getApiConfig() {
        return getProgress();
    }

    default ApiRequestContext getProgress() {
        return null;
    }

    /** Sink for events of the request, null when the callback takes none. */
    default EventSink getEventSink() {
        return null;
    }

    default void setResult(T result) {
        onResult(result);
    }

    default void setError(Exception exception) {
        onError(exception);
    }

    default void markSucceeded() {
        onCompleted();
    }
}
