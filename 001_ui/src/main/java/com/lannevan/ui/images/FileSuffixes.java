package com.lannevan.ui.images;

/**
 * Suffixes of the files the application writes.
 */
public enum FileSuffixes implements ReadableHolder<String> {
    XML_FILE_SUFFIX(".xml");

    private final String value;

    FileSuffixes(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
