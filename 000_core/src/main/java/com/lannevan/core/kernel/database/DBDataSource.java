package com.lannevan.core.kernel.database;

import com.lannevan.core.api.data.AbstractDataSource;

public class DBDataSource extends AbstractDataSource {
}
