package com.lannevan.core.api.validation;

public final class SearchConfigValidator {
}
