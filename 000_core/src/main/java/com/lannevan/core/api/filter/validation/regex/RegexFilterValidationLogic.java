package com.lannevan.core.api.filter.validation.regex;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;

public class RegexFilterValidationLogic implements FilterValidationLogic {
}
