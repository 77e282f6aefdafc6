package com.lannevan.core.api.cache;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.profile.DataOrigin;

import java.io.File;

/**
 * Cached descriptor of the file (data unit) split entries came from, keyed by the file path
 * (entry key) and the uuid of its data source.
 */
public class CacheEntry {

    private final DataUnit dataUnit;

    public CacheEntry(DataUnit dataUnit) {
        this.dataUnit = dataUnit;
    }

    public DataUnit getDataUnit() {
        return dataUnit;
    }

    public String getEntryKey() {
        return dataUnit.getFile().getPath();
    }

    public String getCacheKey() {
        DataSource source = getSource();
        return KeyBuilder.build(getEntryKey(), source == null ? null : source.getUuid().toLowerCase());
    }

    public String getKey() {
        return getCacheKey();
    }

    public DataSource getSource() {
        return dataUnit.getDataSource();
    }

    public DataSource getDataSource() {
        return dataUnit.getDataSource();
    }

    /** The configured data path the file was found through. */
    public DataPath getLocation() {
        return dataUnit.getLocation();
    }

    public DataPath getDataPath() {
        return dataUnit.getLocation();
    }

    public DataOrigin getOrigin() {
        return dataUnit.getOrigin();
    }

    public String getPath() {
        return getEntryKey();
    }

    public String getName() {
        return new File(getEntryKey()).getName();
    }

    /** "name@source". */
    public String getLabel() {
        return getName() + '@' + dataUnit.getDescription();
    }

    public long getTotalSize() {
        return dataUnit.getSize();
    }

    public long getSize() {
        return dataUnit.getSize();
    }

    /** The description of the data source. */
    public String getDescription() {
        return dataUnit.getDescription();
    }
}
