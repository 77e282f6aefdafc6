package com.lannevan.core.api.filter;

import com.lannevan.core.api.search.SearchConfig;

public class EmptyFilter extends SearchConfig {
}
