package com.lannevan.core.api.task;

public interface Cancellable {
}
