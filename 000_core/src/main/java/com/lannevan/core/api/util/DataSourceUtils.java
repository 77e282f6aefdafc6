package com.lannevan.core.api.util;

import com.lannevan.core.api.data.AbstractDataPath;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataSource;

import java.util.Collection;
import java.util.List;
import java.util.Set;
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

    /** The sources of the given type. */
    public static <D extends DataSource> Set<D> filterByType(Class<D> type, Collection<DataSource> sources) {
        return sources.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toSet());
    }
}
