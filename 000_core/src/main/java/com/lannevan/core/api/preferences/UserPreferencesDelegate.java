package com.lannevan.core.api.preferences;

import java.io.File;

/**
 * Holds the user preferences and keeps them in their file. The preference pages edit the model in place, then
 * call save + resetDefaults on OK and persist on cancel.
 */
public interface UserPreferencesDelegate {

    UserPreferencesModel getPreferences();

    void setPreferences(UserPreferencesModel model);

    /** Takes the given model as the current preferences. */
    default void save(UserPreferencesModel model) {
        setPreferences(model);
    }

    /** Writes the current preferences to the file, so they are in force from now on. */
    void resetDefaults();

    /** Drops changes not yet written: reads the preferences back from the file. */
    void persist();

    void importPreferences(File file);

    void exportPreferences(File file);

    String getFilePath();
}
