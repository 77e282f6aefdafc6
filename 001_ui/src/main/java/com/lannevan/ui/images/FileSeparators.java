/*
 * Platform separators read once when the enum loads, for example "\" and "\r\n" on Windows.
 */
package com.lannevan.ui.images;

import java.io.File;

/**
 * Separators of the running system.
 */
public enum FileSeparators implements ReadableHolder<String> {
    SYSTEM_FILE_SEPARATOR(File.separator),
    NEWLINE(System.lineSeparator());

    private final String value;

    FileSeparators(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
