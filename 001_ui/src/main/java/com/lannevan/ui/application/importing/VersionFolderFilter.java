/*
 * Accepts a directory whose name matches versionDirPattern and differs from this program's release
 * version, so the running version is left out of the versions offered for import.
 */
package com.lannevan.ui.application.importing;

import com.lannevan.Application2;

import java.io.File;
import java.io.FileFilter;

class VersionFolderFilter
        implements FileFilter {

    private static final String versionDirPattern = "";

    public boolean accept(final File pathname) {
        final String releaseVersion = Application2.getAppInfo().getReleaseVersion();
        return pathname.getName().matches(versionDirPattern) && pathname.isDirectory() && !releaseVersion.equals(pathname.getName());
    }

}
