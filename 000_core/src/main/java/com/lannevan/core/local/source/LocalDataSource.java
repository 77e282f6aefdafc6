package com.lannevan.core.local.source;

import com.lannevan.core.api.data.AbstractDataSource;

/** The local machine as a data source; one instance with a fixed identity. */
public final class LocalDataSource extends AbstractDataSource {

    public static final String UUID = "local";

    private static final LocalDataSource INSTANCE = new LocalDataSource();

    private LocalDataSource() {
        setUuid(UUID);
        setDescription("localhost");
    }

    public static LocalDataSource getInstance() {
        return INSTANCE;
    }
}
