package com.lannevan.ui.table.cache;

/**
 * Registry for clients to access the single {@link CacheObserver} instance. The {@link CacheObserver}
 * is used to get access to cache settings and its event sink. By default a concrete instance is
 * provided that queries the application registry for the preferences.
 */
public class CacheRegistry {
    public static boolean active;

    private static CacheObserver observer;

    private CacheRegistry() {
    }

    /**
     * Gets {@link CacheObserver} instance.
     * @return observer instance, never <code>null</code>
     */
    public static synchronized CacheObserver getObserver() {
        if (observer == null) {
            observer = new PreferenceCacheObserver();
        }
        return observer;
    }

    /**
     * Sets {@link CacheObserver} instance. Could be used in test scenarios, but production will rather
     * use the default instance.
     * @param considerationAliasMapper instance to use, may not be <code>null</code>
     */
    public static synchronized void setObserver(CacheObserver considerationAliasMapper) {
        observer = considerationAliasMapper;
    }
}
