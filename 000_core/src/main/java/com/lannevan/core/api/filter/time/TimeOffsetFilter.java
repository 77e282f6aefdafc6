package com.lannevan.core.api.filter.time;

import com.lannevan.core.api.search.SearchConfig;

public class TimeOffsetFilter extends SearchConfig {
}
