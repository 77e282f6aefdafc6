package com.lannevan.core.api.preview;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.entries.ContentEntry;

import java.util.List;

/**
 * Sample content read from the files of a data path, to preview and detect its split strategy.
 */
public class PreviewResult {

    private final DataPath path;

    private final List<ContentEntry> entries;

    public PreviewResult(DataPath path, List<ContentEntry> entries) {
        this.path = path;
        this.entries = entries;
    }

    public DataPath getPath() {
        return path;
    }

    public List<ContentEntry> getEntries() {
        return entries;
    }
}
