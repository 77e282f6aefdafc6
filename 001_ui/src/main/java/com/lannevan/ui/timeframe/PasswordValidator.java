package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

/**
 * Checks a login password: it must hold no control characters such as line breaks, which cannot be typed into a
 * password prompt. Normalizing keeps the password as it is, spaces included.
 */
public class PasswordValidator implements StringNormalizer {

    @Override
    public void validate(String value, ValidationResult result, boolean required) {
        result.clearMessage();
        if (value != null && value.chars().anyMatch(Character::isISOControl)) {
            result.normalize("The password must not contain line breaks or other control characters");
        }
    }

    @Override
    public String normalize(String value) {
        return value == null ? "" : value;
    }
}
