package com.lannevan.core.kernel.split.service;

import java.util.Locale;

/** The date/time format found in sample text: its pattern, locale and regex; failed when none was found. */
public class SplitResult {

    static final SplitResult FAILED = new SplitResult(null, null, null);

    private final Locale locale;

    private final String input;

    private final String output;

    SplitResult(Locale locale, String input, String output) {
        this.locale = locale;
        this.input = input;
        this.output = output;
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
}
