package com.lannevan.core.api.async.callback;

import com.lannevan.core.api.operation.listener.ResponseListener;

public abstract class ApiCallback<T> implements ResultCallback<T>, ResponseListener<T> {
}
