/*
 * Collects profile names and their paths into two separate sorted sets. Only code in this package
 * can fill them through add, and callers get read-only views.
 */
package com.lannevan.ui.profiles;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SelectedProfileNames {

    private final SortedSet<String> names;
    private final SortedSet<String> paths;

    SelectedProfileNames() {
        names = new TreeSet<>();
        paths = new TreeSet<>();
    }

    /**
     * Both arguments must be non-null, or a NullPointerException is thrown before either set
     * changes. Equal names or paths collapse, so the two set sizes can differ.
     */
    void add(String name, String path) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(path);
        names.add(name);
        paths.add(path);
    }

    public SortedSet<String> getNames() {
        return Collections.unmodifiableSortedSet(names);
    }

    public SortedSet<String> getPaths() {
        return Collections.unmodifiableSortedSet(paths);
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    public boolean hasSingleName() {
        return names.size() == 1;
    }

    public boolean hasSinglePath() {
        return paths.size() == 1;
    }
}
