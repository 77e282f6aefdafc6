package com.lannevan.core.api.filter.text.simple;

import com.lannevan.core.api.filter.text.TextFilter;

public class EndsWithFilter extends TextFilter {
}
