package com.lannevan.core.api.result;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.profile.DataOrigin;
import com.lannevan.core.api.result.collection.ResultCollection;
import com.lannevan.core.api.result.time.Interval;
import com.lannevan.core.api.result.visitor.ResultSummary;

import java.util.Date;

/**
 * Base node of a search or split result tree: a piece of text from a file (cache entry), at a
 * byte offset and length, with an optional date and log level. Visitable.
 */
public abstract class ResultEntry {

    protected CacheEntry cacheEntry;

    protected String text;

    protected Date date;

    protected LogLevel logLevel;

    protected long offset;

    protected long length;

    protected String highlight;

    public abstract void accept(ResultEntryVisitor visitor);

    /** Adds this entry (the leaves of a group) to the collection. */
    public void addTo(ResultCollection collection) {
        collection.add(this);
    }

    public void addTo(ResultSummary summary) {
        accept(summary);
    }

    /** Same as {@link #accept(ResultEntryVisitor)}, for collecting visitors. */
    public void collectTo(ResultEntryVisitor collector) {
        accept(collector);
    }

    public CacheEntry getCacheEntry() {
        return cacheEntry;
    }

    /** The file the entry came from. */
    public CacheEntry getSource() {
        return cacheEntry;
    }

    public DataUnit getDataUnit() {
        return cacheEntry == null ? null : cacheEntry.getDataUnit();
    }

    public DataUnit getDescriptor() {
        return getDataUnit();
    }

    public DataOrigin getOrigin() {
        return cacheEntry == null ? null : cacheEntry.getOrigin();
    }

    public String getText() {
        return text;
    }

    public String getData() {
        return text;
    }

    /** The text headed by a line naming its source and file. */
    public String getDataWithHeader() {
        DataOrigin origin = getOrigin();
        if (origin == null) {
            return getData();
        }
        String host = origin.getHost() == null ? "" : origin.getHost().getDescription() + ':';
        return host + origin.getPath() + '\n' + getData();
    }

    /** The first non-blank line of the text. */
    public String getDescription() {
        if (text == null) {
            return null;
        }
        for (String line : text.split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                return line.trim();
            }
        }
        return "";
    }

    /** The text a filter matched, to be highlighted. */
    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public Date getDate() {
        return date;
    }

    public Date getTime() {
        return date;
    }

    public Date getTimestamp() {
        return date;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    /** The primary sort key: the time of the entry (entries without date first). */
    public Interval getFirstKey() {
        long time = date == null ? Long.MIN_VALUE : date.getTime();
        return new Interval(time, time);
    }
}
