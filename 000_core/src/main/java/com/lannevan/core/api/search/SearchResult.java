package com.lannevan.core.api.search;

public class SearchResult {
}
