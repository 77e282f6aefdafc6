package com.lannevan.ui.images;

import com.lannevan.Application2;

import java.io.File;

/**
 * Locations of the files and folders the application reads and writes. The home folder is the folder of the
 * running release version inside {@link PathPreferences#PATH_TO_RETRO_HOME_PARENT_FOLDER}.
 */
public enum AppPaths {
    INSTANCE;

    private static final String XML = FileSuffixes.XML_FILE_SUFFIX.get();

    public String pathToRetroHomeFolder() {
        return PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.get() + File.separator
                + Application2.getInstance().getReleaseVersion();
    }

    private String inHome(String name) {
        return pathToRetroHomeFolder() + File.separator + name;
    }

    public String pathToDesktopFolder() {
        return inHome("desktop");
    }

    public String pathToHistoryFile() {
        return inHome("history" + XML);
    }

    public String pathToHistoryStoreFile() {
        return inHome("history_store" + XML);
    }

    public String pathToUserPreferencesFile() {
        return inHome("preferences" + XML);
    }

    public String pathToConfigurationFile() {
        return inHome(ConfigurationDefaults.DEFAULT_CONFIGURATION_FILE_NAME.get());
    }

    public String pathToBookmarksFile() {
        return inHome(ConfigurationDefaults.BOOKMARKS_FILE_NAME.get());
    }

    public String pathToLocationsFile() {
        return inHome("locations" + XML);
    }

    public String pathToActivationKeyEmail() {
        return inHome("activation_key_email" + XML);
    }

    /** Flag file: once present, no configuration of an older version is offered for import. */
    public String pathToDoNotImportFlagFile() {
        return inHome(".do_not_import");
    }

    public String pathToDefaultSshConfigurationFile() {
        return System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "config";
    }
}
