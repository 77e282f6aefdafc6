package com.lannevan.ui.application.importing;

import com.lannevan.Application2;
import com.lannevan.ui.images.ConfigurationDefaults;
import com.lannevan.ui.images.PathPreferences;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the home folders of other versions and checks the version an exported file was written by.
 */
public final class VersionHelper {
    private static final Pattern VERSION_ATTRIBUTE = Pattern.compile("<\\w[^>?]*\\sversion\\s*=\\s*\"([^\"]*)\"");

    private VersionHelper() {
    }

    /** The home folders of the other versions beside the home folder of this one. */
    public static File[] getAvailableImports() {
        File[] folders = new File(PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.get()).listFiles(new VersionFolderFilter());
        return folders == null ? new File[0] : folders;
    }

    /** The home folders of other versions that hold a configuration file. */
    public static File[] getConfigurationFiles() {
        return Arrays.stream(getAvailableImports())
                .filter(folder -> new File(folder, ConfigurationDefaults.DEFAULT_CONFIGURATION_FILE_NAME.get()).isFile())
                .toArray(File[]::new);
    }

    /**
     * Whether the file, given as its lines, was written by a later version than this one.
     *
     * @throws ImportException when the file names no version
     */
    public static boolean isUnsupportedVersion(List<String> lines) throws ImportException {
        for (String line : lines) {
            Matcher matcher = VERSION_ATTRIBUTE.matcher(line);
            if (matcher.find()) {
                return compare(matcher.group(1), Application2.getInstance().getReleaseVersion()) > 0;
            }
        }
        throw new ImportException("No version found");
    }

    /** Compares two versions part by part, numbers as numbers. */
    static int compare(String version, String other) {
        String[] a = version.split("\\D+");
        String[] b = other.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }
}
