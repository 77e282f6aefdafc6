package com.lannevan.core.api.filter.text.regex;

import java.util.regex.Matcher;

/** The regular expression is found in the text. */
public class MatchesFilter extends RegexFilter {

    public MatchesFilter() {
    }

    public MatchesFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected boolean test(Matcher matcher) {
        return matcher.find();
    }
}
