package com.lannevan.ui.table.cache;

/**
 * Observer of a particular cache instance that exposes the event sink for notifications and can be
 * used to query for settings.
 */
public interface CacheObserver {

    /**
     * Returns the current limit for the (swap) DB size cache.
     * @return current limit in bytes
     */
    default public long getDbSizeLimit() {
        return Long.MAX_VALUE;
    }

    /**
     * Returns the current limit for the window size cache.
     * @return current limit in bytes
     */
    default public long getWindowSizeLimit() {
        return Long.MAX_VALUE;
    }

    /**
     * Returns whether the DB swap is currently used.
     * @return <code>true</code> if used, <code>false</code> otherwise
     */
    default public boolean isDbCacheEnabled() {
        return true;
    }

    /**
     * Returns whether the window cache is currently used.
     * @return <code>true</code> if used, <code>false</code> otherwise
     */
    default public boolean isWindowCacheEnabled() {
        return true;
    }

    /**
     * Returns whether debugging information shall be produced.
     * @return <code>true</code> if debugging features are enabled, <code>false</code> otherwise
     */
    default public boolean isDebugEnabled() {
        return false;
    }

    /**
     * Adds a {@link Refreshable} to the internal list of listeners.
     * @param refreshable listener that shall be updated on changes
     */
    public void addRefreshListener(Refreshable refreshable);

    /**
     * Removes a {@link Refreshable} from the internal list of listeners.
     * @param refreshable listener to be removed
     */
    public void removeRefreshListener(Refreshable refreshable);
}
