package com.lannevan.ui.shared.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Text helpers of the result tables.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /** @return the text, shortened with "..." to at most {@code maxLength} characters; empty for no text */
    public static String truncate(String text, int maxLength) {
        return StringUtils.abbreviate(StringUtils.defaultString(text), Math.max(4, maxLength));
    }
}
