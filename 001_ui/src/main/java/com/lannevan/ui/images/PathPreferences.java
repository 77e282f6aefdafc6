package com.lannevan.ui.images;

import java.io.File;

/**
 * Paths chosen at start-up and kept for the rest of the session.
 */
public enum PathPreferences implements ReadWriteHolder<String> {
    /** Folder that holds one home folder per release version. */
    PATH_TO_RETRO_HOME_PARENT_FOLDER(System.getProperty("user.home") + File.separator + ".lannevan");

    private volatile String value;

    PathPreferences(String defaultValue) {
        this.value = defaultValue;
    }

    @Override
    public String get() {
        return value;
    }

    @Override
    public void set(String value) {
        this.value = value;
    }
}
