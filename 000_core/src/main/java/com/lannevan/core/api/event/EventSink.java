package com.lannevan.core.api.event;

/** Target for events emitted while results are collected. */
public interface EventSink {
}
