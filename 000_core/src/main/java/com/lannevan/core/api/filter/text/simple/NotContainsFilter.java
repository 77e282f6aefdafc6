/*
 * Uses the same translated regex as ContainsFilter but passes only when no occurrence is found. An
 * empty pattern still passes every text, because TextFilter.matches checks isEmpty first.
 */
package com.lannevan.core.api.filter.text.simple;

import com.lannevan.core.api.filter.text.TextFilter;

import java.util.regex.Matcher;

/** The text does not contain the wildcard pattern. */
public class NotContainsFilter extends TextFilter {

    public NotContainsFilter() {
    }

    public NotContainsFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected String toRegex() {
        return wildcardToRegex(getPattern());
    }

    @Override
    protected boolean test(Matcher matcher) {
        return !matcher.find();
    }
}
