package com.lannevan.ui.common.validation;

import com.lannevan.ui.validation.ValidationResult;

/**
 * Validation state of a whole page or dialog, set by the page itself rather than by one field.
 */
public class ValidationState extends ValidationResult {
}
