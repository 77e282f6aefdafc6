package com.lannevan.core.api.fetch.search;

public class SearchParameters {
}
