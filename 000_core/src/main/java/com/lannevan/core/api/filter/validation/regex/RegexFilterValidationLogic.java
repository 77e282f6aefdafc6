/*
 * Validates by compiling the pattern once in the constructor and keeping only the error text. A
 * null message means the pattern is valid.
 */
package com.lannevan.core.api.filter.validation.regex;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Checks that a regex filter pattern is a valid regular expression. */
public class RegexFilterValidationLogic implements FilterValidationLogic {

    private final String message;

    public RegexFilterValidationLogic(String pattern) {
        String error = null;
        try {
            Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            // getIndex is negative when the error has no position. Otherwise the index is
            // appended, giving a message such as Unclosed group near index N.
            error = e.getIndex() < 0 ? e.getDescription() : e.getDescription() + " near index " + e.getIndex();
        }
        this.message = error;
    }

    @Override
    public boolean isValid() {
        return message == null;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
