package com.lannevan.core.api.fetch;

public interface FetchService {
}
