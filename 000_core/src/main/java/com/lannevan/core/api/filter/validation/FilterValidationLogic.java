package com.lannevan.core.api.filter.validation;

public interface FilterValidationLogic {
}
