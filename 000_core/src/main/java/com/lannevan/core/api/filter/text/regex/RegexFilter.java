/*
 * Uses the user's pattern unchanged as the regular expression, unlike the wildcard filters, which
 * translate theirs first.
 */
package com.lannevan.core.api.filter.text.regex;

import com.lannevan.core.api.filter.text.TextFilter;

/** Text filter whose pattern is a regular expression. */
public abstract class RegexFilter extends TextFilter {

    protected RegexFilter() {
    }

    protected RegexFilter(String pattern, boolean caseSensitive) {
        super(pattern, caseSensitive);
    }

    @Override
    protected String toRegex() {
        return getPattern();
    }
}
