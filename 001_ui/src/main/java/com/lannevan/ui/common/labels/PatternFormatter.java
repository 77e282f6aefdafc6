package com.lannevan.ui.common.labels;

/**
 * Turns a piece of sample text into a regular expression that matches exactly that text.
 */
public final class PatternFormatter {

    private static final String SPECIAL = "\\^$.|?*+()[]{}";

    private PatternFormatter() {
    }

    /** Escapes the characters that have a meaning in a regular expression. */
    public static String format(String text) {
        StringBuilder pattern = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            if (SPECIAL.indexOf(c) >= 0) {
                pattern.append('\\');
            }
            pattern.append(c);
        }
        return pattern.toString();
    }
}
