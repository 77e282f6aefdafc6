/*
 * Passes texts in which the translated wildcard pattern occurs anywhere. Because * becomes a lazy
 * run of any characters, a*b passes xxaYYbzz.
 */
package com.lannevan.core.api.filter.text.simple;

import com.lannevan.core.api.filter.text.TextFilter;

import java.util.regex.Matcher;

/** The text contains the wildcard pattern. */
public class ContainsFilter extends TextFilter {

    public ContainsFilter() {
    }

    public ContainsFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected String toRegex() {
        return wildcardToRegex(getPattern());
    }

    @Override
    protected boolean test(Matcher matcher) {
        return matcher.find();
    }
}
