/*
 * Passes texts whose end matches the wildcard pattern. The lookahead allows only CR and LF
 * characters before the absolute end, so log passes a.log followed by CRLF but not a.log followed
 * by a space.
 */
package com.lannevan.core.api.filter.text.simple;

import com.lannevan.core.api.filter.text.TextFilter;

import java.util.regex.Matcher;

/** The text ends with the wildcard pattern (trailing line breaks aside). */
public class EndsWithFilter extends TextFilter {

    public EndsWithFilter() {
    }

    public EndsWithFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected String toRegex() {
        return wildcardToRegex(getPattern()) + "(?=[\\r\\n]*\\z)";
    }

    @Override
    protected boolean test(Matcher matcher) {
        return matcher.find();
    }
}
