package com.lannevan.ui.labels;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Texts shown for a result entry in the result table and its tool tip.
 */
public final class EntryFormatter {

    private static final String SOURCE_SEPARATOR = ":";

    private EntryFormatter() {
    }

    /** @return source and file of the data unit, e.g. {@code host:/var/log/app.log} */
    public static String formatTitle(DataUnit dataUnit) {
        return dataUnit.getSource() + SOURCE_SEPARATOR + dataUnit.getFile().getPath();
    }

    /** @return host and path the entry was read from */
    public static String formatSource(UserPreferencesController preferences, ResultEntry entry) {
        return entry.getOrigin().getHost().getDescription() + SOURCE_SEPARATOR + entry.getOrigin().getPath();
    }

    /** @return the date of the entry in the output format of the preferences; empty for no date */
    public static String formatDateTime(UserPreferencesController preferences, ResultEntry entry) {
        Date date = entry.getDate();
        if (date == null) {
            return "";
        }
        String pattern = preferences.getPreferences().getResultOptions().getDefaultDateTimeOutputFormat();
        return StringUtils.isBlank(pattern) ? DateFormatter.Formats.format(date)
                : FastDateFormat.getInstance(pattern).format(date);
    }
}
