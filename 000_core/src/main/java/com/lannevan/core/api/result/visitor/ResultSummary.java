/*
 * Walks a result tree as a visitor and tallies it. Groups pass the visit on to their children, and
 * every leaf kind adds one row and its byte length. Structured leaves also record, per column key,
 * the distinct values seen, with keys and values kept in first-seen order.
 */
package com.lannevan.core.api.result.visitor;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Summarises the visited entries: number of rows, bytes, and the column keys and distinct column
 * values of structured entries. Groups are summarised through their children.
 */
public class ResultSummary implements ResultEntryVisitor {

    private long rowCount;

    private long byteCount;

    private final Map<String, Set<String>> values = new LinkedHashMap<>();

    @Override
    public void visit(GroupingEntry entry) {
        // Groups count nothing themselves, so nested groups contribute only their leaves.
        for (ResultEntry child : entry.getChildren()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(SplitEntry entry) {
        count(entry);
    }

    @Override
    public void visit(ContentEntry entry) {
        count(entry);
    }

    @Override
    public void visit(StructuredEntry entry) {
        count(entry);
        for (String key : entry.getKeys()) {
            String value = entry.getValue(key);
            // The key is recorded even when its value is null, so getKeys lists every column seen
            // while that key's value set may stay empty.
            Set<String> keyValues = values.computeIfAbsent(key, k -> new LinkedHashSet<>());
            if (value != null) {
                keyValues.add(value);
            }
        }
    }

    private void count(ResultEntry entry) {
        rowCount++;
        // Bytes come from the entry's length, its span in the file, not from the size of its text.
        byteCount += entry.getLength();
    }

    public long getRowCount() {
        return rowCount;
    }

    public long getByteCount() {
        return byteCount;
    }

    public Set<String> getKeys() {
        return values.keySet();
    }

    /** The distinct values of each key. */
    public Map<String, Set<String>> getValues() {
        return values;
    }
}
