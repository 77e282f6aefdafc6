package com.lannevan.core.api.matching;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static matching of selected data sources against data paths and profiles.
 */
public final class DataSourceMatching {

    private DataSourceMatching() {
    }

    /** The paths located on one of the sources. */
    public static Set<DataPath> matchEndpoints(List<DataSource> sources, Collection<DataPath> paths) {
        return paths.stream().filter(p -> sources.contains(p.getDataSource()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** The profiles with a path located on one of the sources. */
    public static Set<DataProfile> matchProfiles(List<DataSource> sources, Collection<DataProfile> profiles) {
        return profiles.stream().filter(p -> !matchEndpoints(sources, p.getDataPaths()).isEmpty())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
