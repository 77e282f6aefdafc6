package com.lannevan.core.api.search.time;

import com.lannevan.core.api.search.SearchConfig;

public class TimeFrameFilter extends SearchConfig {
}
