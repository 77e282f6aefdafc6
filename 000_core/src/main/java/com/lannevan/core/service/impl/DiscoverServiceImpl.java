/*
 * Lists the directory part of a location through the location's file access. When the location has
 * a wildcard, only entries whose file names match it are kept. The search result carries the
 * location as it was given, wildcard included.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.search.SearchResult;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.service.engine.RequestScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Lists a directory (the directory of a name pattern: the entries it matches), on the caller's thread. */
public class DiscoverServiceImpl extends FileServiceSupport implements DiscoverService {

    public DiscoverServiceImpl(ServiceContext context) {
        super(context);
    }

    /**
     * Without a wildcard every listed entry is kept. A listing failure becomes a
     * DesktopStorageException naming the location and the cause's message; runtime exceptions pass
     * through unchanged to the caller.
     */
    @Override
    public SearchResult discover(FileSystemPath location, ApiRequestContext context) {
        RequestScope scope = new RequestScope(context);
        try {
            List<DataPath> entries = new ArrayList<>();
            for (FileSystemPath entry : resolver.accessFor(location).list(location.removeWildcards(), scope.token())) {
                if (!location.containsWildcard() || location.matches(entry.getFileName())) {
                    entries.add(entry);
                }
            }
            return new SearchResult(location, entries);
        } catch (IOException e) {
            throw new DesktopStorageException("Cannot list " + location.getPath() + ": " + e.getMessage(), e);
        }
    }
}
