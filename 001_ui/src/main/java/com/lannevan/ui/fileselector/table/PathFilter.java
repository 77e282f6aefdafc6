/*
 * Filters table rows by an optional wildcard pattern for the first directory below a root and an
 * optional wildcard pattern for file names. setFilter sets all three fields, with the root
 * normalized to forward slashes ending in "/". setFilePattern clears the root and the directory
 * pattern. Elements that are not FileSystemPath are always rejected.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.springframework.util.Assert;

/*
 * Filter for showing specified directories and files in table
 */
public class PathFilter extends ViewerFilter {

    /**
     * Root with forward slashes and a trailing "/", or null after setFilePattern.
     */
    private String rootPrefix;

    private String directoryPattern;

    private String filePattern;

    /**
     * When a file pattern is set, directories are rejected and files pass only if their name
     * matches.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof FileSystemPath) {
            FileSystemPath path = (FileSystemPath) element;

            // The first directory below the root must match the directory
            // pattern
            if (directoryPattern != null && !directoryPattern.isEmpty()) {
                // Needs rootPrefix, so a directory pattern is only used after setFilter.
                if (!matchesDirectoryPattern(path)) {
                    return false;
                }
            }

            // Without a file pattern everything passes; otherwise only files
            // whose name matches the pattern
            if (filePattern != null && !filePattern.isEmpty()) {
                if (path.isFile()) {
                    String fileName = FilenameUtils.getName(path.getPath());
                    // Uses FilenameUtils wildcards, where ? matches one character and * matches
                    // any run.
                    if (FilenameUtils.wildcardMatch(fileName, filePattern)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean matchesDirectoryPattern(FileSystemPath path) {
        // A path outside the root makes Spring's Assert throw IllegalArgumentException.
        Assert.isTrue(path.getPath().startsWith(rootPrefix));
        String pathSegment = path.getPath().substring(rootPrefix.length());
        // Example: root "/data/" and path "/data/logs/a.txt" give "logs/a.txt", so "logs" is
        // matched. Entries directly under the root contain no slash and pass.
        int firstSlash = pathSegment.indexOf("/");
        if (firstSlash > 0) {
            return FilenameUtils.wildcardMatch(pathSegment.substring(0, firstSlash), directoryPattern);
        }
        return true;
    }

    public void setFilePattern(String filter) {
        rootPrefix = null;
        directoryPattern = null;
        filePattern = filter;
    }

    public void setFilter(FileSystemPath path, String directoryFilter, String filter) {
        // Normalize the root to forward slashes with a trailing slash
        rootPrefix = path.getPath();
        if (!File.separator.equals("/")) {
            rootPrefix = rootPrefix.replace(File.separator, "/");
        }
        directoryPattern = directoryFilter;
        filePattern = filter;
        // Ensures that the prefix cut in matchesDirectoryPattern also removes the separator.
        if (!rootPrefix.endsWith("/")) {
            rootPrefix += "/";
        }
    }

    public static int countPathSegments(String path) {
        if (path == null) {
            return 0;
        }

        if (!File.separator.equals("/")) {
            path = path.replace(File.separator, "/");
        }
        // Counts the separators after normalizing them, so "/a/b" gives 2 and null gives 0.
        return StringUtils.countMatches(path, "/");
    }
}
