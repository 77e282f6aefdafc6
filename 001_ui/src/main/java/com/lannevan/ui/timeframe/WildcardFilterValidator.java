/*
 * Validates filter text with WildcardFilterValidationLogic through the shared checkFilter flow of
 * AbstractFilterValidator.
 */
package com.lannevan.ui.timeframe;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;
import com.lannevan.core.api.filter.validation.wildcard.WildcardFilterValidationLogic;
import com.lannevan.ui.validation.ValidationResult;

public class WildcardFilterValidator extends AbstractFilterValidator {

    /**
     * Checks against a fresh, discarded ValidationResult and returns whether it stayed pristine;
     * useFallback decides whether blank text counts as a problem.
     */
    public static boolean isValidWildcard(String wildcard, boolean useFallback) {
        return new WildcardFilterValidator()
                .checkFilter(wildcard, new ValidationResult(), useFallback);
    }// isValidWildcard()

    @Override
    FilterValidationLogic setError(String text) {
        return new WildcardFilterValidationLogic(text);
    }// setError()
}// class WildcardFilterValidator
