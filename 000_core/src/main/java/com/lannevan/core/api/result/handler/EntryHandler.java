package com.lannevan.core.api.result.handler;

import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.request.ApiRequestContext;

/**
 * Receives the entries of a running search and the errors of single paths or files (onError) as they occur; the
 * search always ends with onFinished, or onCancelled when its request context was cancelled.
 */
public interface EntryHandler<T> {

    void onEntry(T entry);

    void onLog(LogLevel level, String message);

    void onFinished();

    void onCancelled();

    void onError(Exception exception);

    ApiRequestContext getRequestContext();
}
