package com.lannevan.core.api.service;

import com.lannevan.core.api.async.callback.ResultCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.search.SearchConfig;

import java.util.List;

/** Follows data paths as they grow. */
public interface TailService {

    /**
     * Tails the data paths asynchronously and hands every new entry the filter matches to the callback, until the
     * callback's request context is cancelled.
     */
    void tail(List<DataPath> paths, SearchConfig filter, SearchParameters parameters, ResultCallback<ResultEntry> callback);
}
