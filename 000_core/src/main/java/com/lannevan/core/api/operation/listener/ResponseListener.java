package com.lannevan.core.api.operation.listener;

public interface ResponseListener<T> {
}
