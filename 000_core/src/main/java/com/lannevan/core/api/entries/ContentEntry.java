package com.lannevan.core.api.entries;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.ResultEntry;

/**
 * Raw (unsplit) content of a file, e.g. the sample a split strategy is previewed on.
 */
public class ContentEntry extends ResultEntry {

    private String delimiter;

    public ContentEntry(CacheEntry cacheEntry, String content, long offset, long length) {
        this.cacheEntry = cacheEntry;
        this.text = content;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void accept(ResultEntryVisitor visitor) {
        visitor.visit(this);
    }

    public String getContent() {
        return text;
    }

    /** The line delimiter of the content. */
    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}
