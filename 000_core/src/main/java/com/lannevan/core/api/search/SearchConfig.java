package com.lannevan.core.api.search;

public abstract class SearchConfig {
}
