package com.lannevan.core.api.filter.text;

import com.lannevan.core.api.search.SearchConfig;

public abstract class TextFilter extends SearchConfig {
}
