package com.lannevan.core.api.service;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.search.SearchResult;

/** Lists the files at a (remote) location. */
public interface DiscoverService {

    SearchResult discover(FileSystemPath location, ApiRequestContext context);
}
