package com.lannevan.ui.settings;

/**
 * Switch for the optional result viewers (Swing table, text, charts) and the expand action. Off unless the program is
 * started with {@code -Dcom.lannevan.ui.settings.FeatureFlags=true}.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean(FeatureFlags.class.getName());
    }
}
