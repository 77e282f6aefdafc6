package com.lannevan.core.api.service;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.handler.EntryHandler;
import com.lannevan.core.api.search.SearchConfig;

import java.util.List;

/** Runs searches. */
public interface SearchService {

    /**
     * Searches the data paths asynchronously and hands every entry the filter matches to the handler; the filter is
     * initialized before. The handler's request context tells when to stop.
     */
    void search(List<DataPath> paths, SearchConfig filter, SearchParameters parameters, EntryHandler<ResultEntry> handler);
}
