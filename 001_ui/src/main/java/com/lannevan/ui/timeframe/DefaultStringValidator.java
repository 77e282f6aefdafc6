package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

import org.apache.commons.lang3.StringUtils;

/**
 * Accepts any text; the field itself checks whether a required value is missing. Normalizing trims the text.
 */
public class DefaultStringValidator implements StringNormalizer {

    @Override
    public void validate(String value, ValidationResult result, boolean required) {
        result.clearMessage();
    }

    @Override
    public String normalize(String value) {
        return StringUtils.trimToEmpty(value);
    }
}
