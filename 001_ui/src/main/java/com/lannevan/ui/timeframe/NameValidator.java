package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks a name given by the user (profile, host, path): it must not be white space only and must hold no control
 * characters such as line breaks. Normalizing trims the name.
 */
public class NameValidator implements StringNormalizer {

    @Override
    public void validate(String value, ValidationResult result, boolean required) {
        result.clearMessage();
        if (StringUtils.isEmpty(value)) {
            return;
        }
        if (StringUtils.isBlank(value)) {
            result.normalize("The name must not consist of spaces only");
        } else if (value.chars().anyMatch(Character::isISOControl)) {
            result.normalize("The name must not contain line breaks or other control characters");
        }
    }

    @Override
    public String normalize(String value) {
        return StringUtils.trimToEmpty(value);
    }
}
