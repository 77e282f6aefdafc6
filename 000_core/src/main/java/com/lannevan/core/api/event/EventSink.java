package com.lannevan.core.api.event;

public interface EventSink {
}
