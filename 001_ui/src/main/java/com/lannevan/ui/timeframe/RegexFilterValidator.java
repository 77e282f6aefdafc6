/*
 * Validates filter text with RegexFilterValidationLogic through the shared checkFilter flow of
 * AbstractFilterValidator.
 */
package com.lannevan.ui.timeframe;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;
import com.lannevan.core.api.filter.validation.regex.RegexFilterValidationLogic;
import com.lannevan.ui.validation.ValidationResult;

public class RegexFilterValidator extends AbstractFilterValidator {

    /**
     * Checks against a fresh, discarded ValidationResult and returns whether it stayed pristine,
     * so no message reaches the caller.
     */
    public static boolean isValidRegex(String regex, boolean useFallback) {
        return new RegexFilterValidator()
                .checkFilter(regex, new ValidationResult(), useFallback);
    }// isValidRegex()

    @Override
    FilterValidationLogic setError(String text) {
        return new RegexFilterValidationLogic(text);
    }// setError()
}// class RegexFilterValidator
