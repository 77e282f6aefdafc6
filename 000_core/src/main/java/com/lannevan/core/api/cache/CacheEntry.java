package com.lannevan.core.api.cache;

public class CacheEntry {
}
