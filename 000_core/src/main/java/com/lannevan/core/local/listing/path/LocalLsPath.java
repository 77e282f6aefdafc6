package com.lannevan.core.local.listing.path;

import java.io.File;

/** Where a local file is and how big it is, as listed at creation. */
public class LocalLsPath {

    private final File file;

    private final long size;

    private LocalLsPath(File file) {
        this.file = file.getAbsoluteFile();
        this.size = file.length();
    }

    public static Factory factory(File file) {
        return new Factory(file);
    }

    public File getFile() {
        return file;
    }

    public long getSize() {
        return size;
    }

    /** Creates the listing of one file. */
    public static class Factory {

        private final File file;

        private Factory(File file) {
            this.file = file;
        }

        public LocalLsPath create() {
            return new LocalLsPath(file);
        }
    }
}
