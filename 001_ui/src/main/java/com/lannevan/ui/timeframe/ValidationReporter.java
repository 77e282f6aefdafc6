/*
 * A single-method callback that reports any number of messages against a ValidationResult.
 */
package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

public interface ValidationReporter {
    void report(ValidationResult result, String... messages);
}
