package com.lannevan.core.api;

import com.lannevan.core.api.data.DataPath;

/** Failure to read a configured data path from its data source. */
public class DataSourceException extends RuntimeException {

    private final transient DataPath profile;

    public DataSourceException(String message, DataPath profile, Throwable cause) {
        super(message, cause);
        this.profile = profile;
    }

    /** The data path whose data source failed. */
    public DataPath getProfile() {
        return profile;
    }
}
