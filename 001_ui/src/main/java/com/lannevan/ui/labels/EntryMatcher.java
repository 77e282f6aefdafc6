package com.lannevan.ui.labels;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.shared.util.TextUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Matching of result entries against search texts, and the making of filter patterns from plain text.
 */
public final class EntryMatcher {

    /** Characters with a meaning in a text filter pattern: the wildcards and the escape character. */
    private static final String WILDCARD_CHARACTERS = "\\*?";

    private EntryMatcher() {
    }

    /** @return the text with the wildcard characters escaped by a backslash, so a filter matches it literally */
    public static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            if (WILDCARD_CHARACTERS.indexOf(c) >= 0) {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /** @return a text filter pattern that matches the given text */
    public static String toPattern(String text) {
        return escape(StringUtils.defaultString(text));
    }

    /** @return whether the entry text contains the search text, ignoring case; never for a blank search text */
    public static boolean matches(ResultEntry entry, String text) {
        return StringUtils.isNotBlank(text) && StringUtils.containsIgnoreCase(entry.getText(), text);
    }

    public static String truncate(String text, int maxLength) {
        return TextUtils.truncate(text, maxLength);
    }
}
