/*
 * Pairs a data source with a file path as a value object. Equality and hashing use both parts, so
 * two origins naming the same source and path count as one key.
 */
package com.lannevan.core.api.profile;

import com.lannevan.core.api.data.DataSource;

import java.util.Objects;

/**
 * Identity of where an entry originated: the data source and the file path on it.
 */
public class DataOrigin {

    private final DataSource dataSource;

    private final String path;

    public DataOrigin(DataSource dataSource, String path) {
        this.dataSource = dataSource;
        this.path = path;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataSource getHost() {
        return dataSource;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        // Null parts compare equal to null, so two origins with no source and the same path are
        // equal.
        return obj instanceof DataOrigin && Objects.equals(dataSource, ((DataOrigin) obj).dataSource)
                && Objects.equals(path, ((DataOrigin) obj).path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataSource, path);
    }

    @Override
    public String toString() {
        // With a source set, only its description is shown and the path is dropped; with no source
        // the path is shown, or "null" when it is null too.
        return dataSource == null ? String.valueOf(path) : dataSource.getDescription();
    }
}
