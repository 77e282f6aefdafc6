package com.lannevan.core.api.result;

import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Result entry split into named columns (key/value), e.g. by a column delimiter.
 */
public class StructuredEntry extends ResultEntry {

    private final Map<String, String> values = new LinkedHashMap<>();

    public StructuredEntry(SplitEntry entry, Map<String, String> values) {
        this.cacheEntry = entry.getCacheEntry();
        this.text = entry.getText();
        this.date = entry.getDate();
        this.logLevel = entry.getLogLevel();
        this.offset = entry.getOffset();
        this.length = entry.getLength();
        this.values.putAll(values);
    }

    @Override
    public void accept(ResultEntryVisitor visitor) {
        visitor.visit(this);
    }

    public Set<String> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    /** The column names, which tag the entries of a path. */
    public Set<String> getTags() {
        return getKeys();
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
