package com.lannevan.core.api.filter.text.regex;

import java.util.regex.Matcher;

/** The regular expression is not found in the text. */
public class NotMatchesFilter extends RegexFilter {

    public NotMatchesFilter() {
    }

    public NotMatchesFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected boolean test(Matcher matcher) {
        return !matcher.find();
    }
}
