package com.lannevan.core.api.filter.text.regex;

import com.lannevan.core.api.filter.text.TextFilter;

public abstract class RegexFilter extends TextFilter {
}
