package com.lannevan.core.api.filter.validation.wildcard;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;

/** Checks a wildcard filter pattern: \ escapes the next character, so it may not end the pattern unescaped. */
public class WildcardFilterValidationLogic implements FilterValidationLogic {

    private final String message;

    public WildcardFilterValidationLogic(String pattern) {
        boolean escaped = false;
        for (char c : pattern.toCharArray()) {
            escaped = !escaped && c == '\\';
        }
        this.message = escaped ? "The escape character \\ must be followed by a character" : null;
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
