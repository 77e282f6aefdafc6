package com.lannevan.core.api.filter.text.regex;

public class MatchesFilter extends RegexFilter {
}
