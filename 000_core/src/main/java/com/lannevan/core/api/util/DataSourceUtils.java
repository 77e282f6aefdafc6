package com.lannevan.core.api.util;

import com.lannevan.core.api.data.AbstractDataPath;
import com.lannevan.core.api.data.DataPath;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Static helpers for data sources and paths.
 */
public final class DataSourceUtils {

    private DataSourceUtils() {
    }

    /** The paths that are {@link AbstractDataPath}s, in order. */
    public static List<AbstractDataPath> toAbstractDataPaths(List<DataPath> paths) {
        return paths.stream().filter(AbstractDataPath.class::isInstance).map(AbstractDataPath.class::cast)
                .collect(Collectors.toList());
    }
}
