package com.lannevan.core.api.filter.validation.wildcard;

import com.lannevan.core.api.filter.validation.FilterValidationLogic;

public class WildcardFilterValidationLogic implements FilterValidationLogic {
}
