/*
 * Adapts ResultCallback to ResponseListener: onResponse forwards to onResult, and errors go to
 * ErrorReporter unless a subclass overrides onError. The optional cancellation token is kept for
 * the task. When it also implements ApiRequestContext, it becomes the request context, which
 * getRequestContext reaches through the default chain of ResultCallback.
 */
package com.lannevan.core.api.async.callback;

import com.lannevan.core.api.errors.ErrorReporter;
import com.lannevan.core.api.operation.listener.ResponseListener;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.task.Cancellable;

/** Base callback of an asynchronous request, bound to the task that can cancel it. */
public abstract class ApiCallback<T> implements ResultCallback<T>, ResponseListener<T> {

    private final Cancellable cancellationToken;

    protected ApiCallback() {
        // Without a token, getProgress and therefore getRequestContext return null.
        this(null);
    }

    protected ApiCallback(Cancellable cancellationToken) {
        this.cancellationToken = cancellationToken;
    }

    public Cancellable getCancellationToken() {
        return cancellationToken;
    }

    @Override
    public void onResult(T result) {
    }

    @Override
    public void onError(Exception exception) {
        ErrorReporter.report(exception);
    }

    @Override
    public void onResponse(T response) {
        onResult(response);
    }

    @Override
    public void onComplete() {
        // Follows the ResultCallback chain, so a completion reaches onSuccess, then onFinished,
        // and finally onFinish.
        ResultCallback.super.onComplete();
    }

    @Override
    public ApiRequestContext getRequestContext() {
        return ResultCallback.super.getRequestContext();
    }

    /** The cancellation token when it is also the request context. */
    @Override
    public ApiRequestContext getProgress() {
        // Any other token type, or no token, yields null rather than an exception.
        return cancellationToken instanceof ApiRequestContext ? (ApiRequestContext) cancellationToken : null;
    }
}
