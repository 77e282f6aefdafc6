package com.lannevan.core.api.operation.callback;

import com.lannevan.core.api.async.callback.ApiCallback;

/** Callback that only takes the result of a successful request. */
public abstract class Consumer<T> extends ApiCallback<T> {

    public abstract void accept(T result);

    @Override
    public void onResult(T result) {
        accept(result);
    }
}
