package com.lannevan.ui.shared.util;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.events.MultiPartTextFactory;
import com.lannevan.ui.k.a.UserPreferencesController;

/**
 * Text of a split entry as the result table shows it: XML parts pretty-printed as the preferences say.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String format(UserPreferencesController preferences, SplitEntry entry) {
        return MultiPartTextFactory.getInstance()
                .create(entry.getText(), preferences.getPreferences().getResultOptions().getXmlPreferences())
                .toString();
    }
}
