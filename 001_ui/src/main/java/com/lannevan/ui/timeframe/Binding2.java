package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

/**
 * Validates the value of a field and writes the outcome to its {@link ValidationResult}.
 *
 * @param <T> the value type
 */
public interface Binding2<T> {

    /**
     * @param value the value to check
     * @param result receives the message of an invalid value, or is cleared
     * @param required whether the field must have a value
     */
    void validate(T value, ValidationResult result, boolean required);
}
