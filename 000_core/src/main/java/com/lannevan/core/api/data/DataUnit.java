package com.lannevan.core.api.data;

import com.lannevan.core.api.profile.DataOrigin;
import com.lannevan.core.api.split.SplitStrategy;

import java.io.File;

/**
 * One concrete file of a data source that produced result entries: the file, its size, its
 * source and the configured data path (location) it was found through.
 */
public class DataUnit {

    protected long size;

    protected String file;

    protected DataSource dataSource;

    protected DataPath location;

    protected DataUnit() {
    }

    public DataUnit(long size, String file, DataSource dataSource, DataPath location) {
        this.size = size;
        this.file = file;
        this.dataSource = dataSource;
        this.location = location;
    }

    public long getSize() {
        return size;
    }

    public File getFile() {
        return new File(file);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataSource getSource() {
        return dataSource;
    }

    public DataPath getLocation() {
        return location;
    }

    public DataPath getPath() {
        return location;
    }

    /** The description of the data source. */
    public String getDescription() {
        return dataSource == null ? null : dataSource.getDescription();
    }

    public String getName() {
        return getDescription();
    }

    public DataOrigin getOrigin() {
        return new DataOrigin(dataSource, file);
    }

    /** The text handed to a console for this unit: the file path. */
    public String getContent() {
        return file;
    }

    /** The split strategy (date format and locale) configured for the location. */
    public SplitStrategy getDateSettings() {
        return location == null ? null : location.getStrategy();
    }

    @Override
    public String toString() {
        return getDescription() + ':' + file;
    }
}
