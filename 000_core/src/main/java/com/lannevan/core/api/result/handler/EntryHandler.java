package com.lannevan.core.api.result.handler;

public interface EntryHandler<T> {
}
