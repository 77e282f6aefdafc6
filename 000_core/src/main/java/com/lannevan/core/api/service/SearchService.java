package com.lannevan.core.api.service;

public interface SearchService {
}
