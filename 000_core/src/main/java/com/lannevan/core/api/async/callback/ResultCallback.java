package com.lannevan.core.api.async.callback;

public interface ResultCallback<T> {
}
