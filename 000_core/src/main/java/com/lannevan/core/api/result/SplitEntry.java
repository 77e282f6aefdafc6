/*
 * Holds one split entry, built in steps. builder creates the instance with its fixed id, logger
 * category and cache entry, and each builder call writes straight into that one instance, which
 * build hands back. The byte range is stored as offset and length in the inherited fields and
 * rebuilt as an interval on request.
 */
package com.lannevan.core.api.result;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.time.Interval;

import java.util.Date;

/**
 * One log entry split from a file by a split strategy: its text, byte range (interval), date,
 * log level, logger category and description. Consecutive equal entries may be grouped
 * ({@link #getGroupCount()}).
 */
public class SplitEntry extends ResultEntry {

    private final long id;

    private final String loggerCategory;

    private String description;

    private long size;

    /**
     * Starts at 1, so an entry built without groupCount stands for itself alone.
     */
    private int groupCount = 1;

    private SplitEntry(long id, String loggerCategory, CacheEntry cacheEntry) {
        this.id = id;
        this.loggerCategory = loggerCategory;
        this.cacheEntry = cacheEntry;
    }

    public static Builder builder(long id, String loggerCategory, CacheEntry cacheEntry) {
        return new Builder(new SplitEntry(id, loggerCategory, cacheEntry));
    }

    @Override
    public void accept(ResultEntryVisitor visitor) {
        visitor.visit(this);
    }

    public long getId() {
        return id;
    }

    public String getLoggerCategory() {
        return loggerCategory;
    }

    @Override
    public String getDescription() {
        // An explicit description wins; otherwise the base class supplies the first non-blank
        // trimmed line of the text.
        return description != null ? description : super.getDescription();
    }

    /** The byte range of the entry in its file. */
    public Interval getInterval() {
        // Rebuilt on each call from offset and length, so offset 100 and length 20 give the
        // interval 100 to 120.
        return new Interval(offset, offset + length);
    }

    /** The size of the entry's text in bytes. */
    public long getSize() {
        return size;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public LogLevel getLevel() {
        return logLevel;
    }

    public String getContent() {
        return text;
    }

    public String getMessage() {
        return text;
    }

    public String getSubject() {
        return getDescription();
    }

    /**
     * Builds split entries.
     */
    public static class Builder {

        private final SplitEntry entry;

        private Builder(SplitEntry entry) {
            this.entry = entry;
        }

        public Builder interval(Interval interval) {
            entry.offset = interval.getStart();
            // Stores the span as a length, so an interval of 100 to 120 becomes offset 100 and
            // length 20.
            entry.length = interval.getFinish() - interval.getStart();
            return this;
        }

        public Builder text(String text) {
            entry.text = text;
            return this;
        }

        public Builder date(Date date) {
            entry.date = date;
            return this;
        }

        public Builder description(String description) {
            entry.description = description;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            entry.logLevel = logLevel;
            return this;
        }

        public Builder size(long size) {
            entry.size = size;
            return this;
        }

        public Builder groupCount(int groupCount) {
            entry.groupCount = groupCount;
            return this;
        }

        /**
         * Returns the very instance the builder has been writing to, so builder calls made after
         * build still change that entry.
         */
        public SplitEntry build() {
            return entry;
        }
    }
}
