package com.lannevan.core.api.data;

public interface DataSource {
}
