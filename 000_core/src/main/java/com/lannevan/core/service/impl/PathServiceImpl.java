/*
 * Resolves a data path to all its files, with no cap on their number and a fresh RequestScope for
 * cancellation, and returns them in a new list.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.api.DataSourceException;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.service.PathService;
import com.lannevan.core.service.engine.RequestScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Expands a name pattern or directory into the paths of its files, on the caller's thread. */
public class PathServiceImpl extends FileServiceSupport implements PathService {

    public PathServiceImpl(ServiceContext context) {
        super(context);
    }

    /**
     * An IOException becomes a DataSourceException carrying the path and the cause's message;
     * runtime exceptions pass through.
     */
    @Override
    public List<DataPath> expandPath(DataPath path, ApiRequestContext context) {
        RequestScope scope = new RequestScope(context);
        try {
            return new ArrayList<>(resolver.files(path, Integer.MAX_VALUE, scope.token()));
        } catch (IOException e) {
            throw new DataSourceException("Cannot expand " + path.getPath() + ": " + e.getMessage(), path, e);
        }
    }
}
