package com.lannevan.core.api.operation.callback;

import com.lannevan.core.api.async.callback.ApiCallback;

public abstract class Consumer<T> extends ApiCallback<T> {
}
