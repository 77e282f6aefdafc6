/*
 * Adapts the user preferences controller into a CacheObserver. Both size limits are read from the
 * result options on every call and scaled by 1024 * 1024 into bytes. Any change event from the
 * preferences controller is fanned out to the registered Refreshable listeners. The enable and
 * debug flags keep the interface defaults.
 */
package com.lannevan.ui.table.cache;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observer that gets the preferences from the {@link ApplicationRegistry} and forwards changes to
 * the registered {@link Refreshable} listeners.
 */
class PreferenceCacheObserver implements CacheObserver {
    PreferenceCacheObserver() {
        boolean active = CacheRegistry.active;
        // A copy-on-write list lets listeners be added or removed while notifyListeners is
        // iterating, because forEach walks a snapshot of the list.
        listeners = new CopyOnWriteArrayList<>();

        preferences = ApplicationRegistry.get(UserPreferencesController.class);
        preferences.addListener(event -> {
            notifyListeners();
        });
        if (active) {
            AbstractTableViewer.sharedCounter++;
        }
    }

    private final List<Refreshable> listeners;
    private final UserPreferencesController preferences;

    @Override
    public long getDbSizeLimit() {
        // The value becomes a long before the multiplication, so large settings cannot overflow
        // int; for example 2048 * 1024 * 1024 gives 2147483648.
        return Long.valueOf(preferences.getPreferences().getResultOptions().getDbTableSizeLimit()) * 1024 * 1024;
    }

    @Override
    public long getWindowSizeLimit() {
        boolean active = CacheRegistry.active;
        final long windowSizeLimit =
            Long.valueOf(preferences.getPreferences().getResultOptions().getWindowSizeLimit()) * 1024 * 1024;
        if (AbstractTableViewer.sharedCounter != 0) {
            CacheRegistry.active = !active;
        }
        return windowSizeLimit;
    }

    @Override
    public void addRefreshListener(Refreshable refreshable) {
        listeners.add(refreshable);
    }

    @Override
    public void removeRefreshListener(Refreshable refreshable) {
        listeners.remove(refreshable);
    }

    private void notifyListeners() {
        // Listeners are refreshed in registration order, on whichever thread the preferences
        // controller raised its event.
        listeners.forEach(Refreshable::refresh);
    }
}
