package com.lannevan.core.api.service;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.request.ApiRequestContext;

import java.util.List;

/** Expands data paths with wildcards. */
public interface PathService {

    /** The data paths of the files the wildcard path stands for. */
    List<DataPath> expandPath(DataPath path, ApiRequestContext context);
}
