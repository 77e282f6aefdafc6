package com.lannevan.ui.images;

/**
 * Names of the desktop views the application manages itself.
 */
public enum SessionViewSettings implements ReadableHolder<String> {
    /** View saved automatically when the application closes. */
    LAST_SESSION_VIEW_NAME("last_session");

    private final String value;

    SessionViewSettings(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
