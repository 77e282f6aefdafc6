package com.lannevan.core.api.service.data;

public interface DataService {
}
