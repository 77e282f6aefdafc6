package com.lannevan.ui.table.cache;

/**
 * Interface to a refreshable client, which is updated when the {@link CacheObserver} sends its
 * event.
 */
public interface Refreshable {

    /**
     * Triggers the refresh action.
     */
    public void refresh();
}
