/*
 * Combines MarkerEvent broadcasting with the preferences delegate operations, so one bean both
 * holds user preferences and notifies listeners.
 */
package com.lannevan.ui.k.a;

import com.lannevan.core.api.preferences.UserPreferencesDelegate;
import com.lannevan.ui.observer.Broadcaster;
import com.lannevan.ui.config.event.MarkerEvent;

/**
 * Represents user preferences controller
 */
public interface UserPreferencesController extends Broadcaster<MarkerEvent>, UserPreferencesDelegate {
    @Override
    void resetDefaults();

    @Override
    void persist();
}
