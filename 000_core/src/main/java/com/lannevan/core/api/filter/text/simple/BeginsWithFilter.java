/*
 * Passes texts whose start matches the wildcard pattern. The \A anchor ties it to the very
 * beginning of the text, so the MULTILINE flag set by TextFilter cannot make it match at later
 * line starts.
 */
package com.lannevan.core.api.filter.text.simple;

import com.lannevan.core.api.filter.text.TextFilter;

import java.util.regex.Matcher;

/** The text begins with the wildcard pattern. */
public class BeginsWithFilter extends TextFilter {

    public BeginsWithFilter() {
    }

    public BeginsWithFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected String toRegex() {
        return "\\A" + wildcardToRegex(getPattern());
    }

    @Override
    protected boolean test(Matcher matcher) {
        return matcher.find();
    }
}
