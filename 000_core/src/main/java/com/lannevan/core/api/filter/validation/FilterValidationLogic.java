package com.lannevan.core.api.filter.validation;

/** Outcome of checking a filter pattern. */
public interface FilterValidationLogic {

    boolean isValid();

    /** Why the pattern is invalid, null when it is valid. */
    String getMessage();
}
