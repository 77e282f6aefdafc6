package com.lannevan.ui.images;

/**
 * Fixed line endings, independent of the running system.
 */
public enum LineSeparator implements ReadableHolder<String> {
    LF("\n");

    private final String value;

    LineSeparator(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
