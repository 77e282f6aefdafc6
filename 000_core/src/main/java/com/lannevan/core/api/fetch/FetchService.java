package com.lannevan.core.api.fetch;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.EntryRange;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.result.ResultEntry;

import java.util.List;

/** Reads ranges of entries of data paths for the table views. */
public interface FetchService {

    /** Reads the entries of the range from the data paths and hands them to the callback. */
    void fetch(List<DataPath> paths, EntryRange range, ResultCallback<ResultEntry> callback, SearchParameters parameters);
}
