/*
 * Collects entries in arrival order under the object's lock; getEntries hands back a snapshot
 * copy, so callers can iterate while other threads keep adding.
 */
package com.lannevan.core.api.result.collection;

import com.lannevan.core.api.result.ResultEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Accumulates the result entries received by a callback (thread-safe).
 */
public class ResultCollection {

    private final List<ResultEntry> entries = new ArrayList<>();

    public synchronized void add(ResultEntry entry) {
        entries.add(entry);
    }

    public synchronized List<ResultEntry> getEntries() {
        return new ArrayList<>(entries);
    }
}
