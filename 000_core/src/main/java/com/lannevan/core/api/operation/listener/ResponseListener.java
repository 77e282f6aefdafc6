package com.lannevan.core.api.operation.listener;

import com.lannevan.core.api.request.ApiRequestContext;

/** Receives the response of a request, then its completion or error. */
public interface ResponseListener<T> {

    ApiRequestContext getRequestContext();

    void onResponse(T response);

    void onComplete();

    void onError(Exception exception);
}
