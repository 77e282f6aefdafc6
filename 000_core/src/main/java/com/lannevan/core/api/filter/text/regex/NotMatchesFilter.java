package com.lannevan.core.api.filter.text.regex;

public class NotMatchesFilter extends RegexFilter {
}
