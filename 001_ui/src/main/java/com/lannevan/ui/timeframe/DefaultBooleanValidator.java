package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

/**
 * Accepts both states of a check box.
 */
public class DefaultBooleanValidator implements Binding2<Boolean> {

    @Override
    public void validate(Boolean value, ValidationResult result, boolean required) {
        result.clearMessage();
    }
}
