package com.lannevan.core.api.split.regex;

public final class RegexTranslator {
}
