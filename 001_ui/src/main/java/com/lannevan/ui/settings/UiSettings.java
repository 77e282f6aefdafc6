package com.lannevan.ui.settings;

import com.lannevan.ui.images.ReadableHolder;

/**
 * Limits of the user interface.
 */
public enum UiSettings implements ReadableHolder<Integer> {
    /** Most tabs the main tab folder may hold. */
    MAX_TABS_ALLOWED(50);

    private final Integer value;

    UiSettings(Integer value) {
        this.value = value;
    }

    @Override
    public Integer get() {
        return value;
    }
}
