package com.lannevan.core.api.cache;

/**
 * Builds the keys of cache entries from the entry key and the uuid of the data source.
 */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    public static String build(String entryKey, String uuid) {
        return uuid + '|' + entryKey;
    }
}
