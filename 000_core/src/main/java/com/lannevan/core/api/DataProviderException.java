package com.lannevan.core.api;

import com.lannevan.core.api.data.DataUnit;

/** Failure of the unit (file) that provides data. */
public class DataProviderException extends RuntimeException {

    private final transient DataUnit provider;

    public DataProviderException(String message, DataUnit provider, Throwable cause) {
        super(message, cause);
        this.provider = provider;
    }

    /** The data unit that failed. */
    public DataUnit getProvider() {
        return provider;
    }
}
