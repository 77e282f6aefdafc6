package com.lannevan.ui.desktop;

import com.lannevan.ui.images.FileSuffixes;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The saved view files of a desktop folder, one {@code <name>.xml} file per view.
 */
class ViewFileStore {
    private static final Logger log = Logger.getLogger(ViewFileStore.class);

    private final File desktopFolder;

    ViewFileStore(File desktopFolder) {
        this.desktopFolder = desktopFolder;
    }

    private File fileOf(String name) {
        return new File(desktopFolder, name + FileSuffixes.XML_FILE_SUFFIX.get());
    }

    boolean exists(String name) {
        return fileOf(name).isFile();
    }

    /** Renames the view file to the given view name; false when it could not be renamed. */
    synchronized boolean rename(File file, String newName) {
        File target = fileOf(newName);
        boolean renamed = !target.exists() && file.renameTo(target);
        if (!renamed) {
            log.warn("Cannot rename view " + file + " to " + newName);
        }
        return renamed;
    }

    synchronized boolean delete(File file) {
        boolean deleted = file.delete();
        if (!deleted) {
            log.warn("Cannot delete view " + file);
        }
        return deleted;
    }
}
