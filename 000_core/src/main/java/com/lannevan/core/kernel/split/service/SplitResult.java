package com.lannevan.core.kernel.split.service;

import java.util.Locale;

/** The date/time format found in sample text: its pattern, locale and regex; failed when none was found. */
public class SplitResult {

    static final SplitResult FAILED = new SplitResult(null, null, null, 0);

    private final Locale locale;

    private final String input;

    private final String output;

    private final int matchCount;

    SplitResult(Locale locale, String input, String output, int matchCount) {
        this.locale = locale;
        this.input = input;
        this.output = output;
        this.matchCount = matchCount;
    }

    public boolean isSuccess() {
        return input != null;
    }

    public Locale getLocale() {
        return locale;
    }

    /** The date format pattern. */
    public String getInput() {
        return input;
    }

    /** The regex the dates of the format match. */
    public String getOutput() {
        return output;
    }

    /** How many of the sample texts hold a date of the format. */
    public int getMatchCount() {
        return matchCount;
    }
}
