package com.lannevan.core.api.data;

public abstract class AbstractDataSource implements DataSource {
}
