package com.lannevan.core.api.search;

import com.lannevan.core.api.data.DataPath;

import java.util.List;

/**
 * Outcome of expanding a data path (e.g. a wildcard) into the paths it stands for.
 */
public class SearchResult {

    private final DataPath path;

    private final List<DataPath> paths;

    public SearchResult(DataPath path, List<DataPath> paths) {
        this.path = path;
        this.paths = paths;
    }

    public DataPath getPath() {
        return path;
    }

    public List<DataPath> getPaths() {
        return paths;
    }
}
