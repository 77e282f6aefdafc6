/*
 * Enum constants holding the file names used in the home folder, each built once when the enum is
 * first used.
 */
package com.lannevan.ui.images;

/**
 * Default file names of the configuration files in the home folder.
 */
public enum ConfigurationDefaults implements ReadableHolder<String> {
    BOOKMARKS_FILE_NAME("bookmarks" + FileSuffixes.XML_FILE_SUFFIX.get()),
    DEFAULT_CONFIGURATION_FILE_NAME("configuration" + FileSuffixes.XML_FILE_SUFFIX.get()),
    /**
     * Composed from two other enums, for example "last_session" plus ".xml" gives
     * "last_session.xml".
     */
    LAST_SESSION_VIEW_FILE_NAME(SessionViewSettings.LAST_SESSION_VIEW_NAME.get() + FileSuffixes.XML_FILE_SUFFIX.get());

    private final String value;

    ConfigurationDefaults(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
