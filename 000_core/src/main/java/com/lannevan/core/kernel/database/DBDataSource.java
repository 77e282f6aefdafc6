package com.lannevan.core.kernel.database;

import com.lannevan.core.api.data.AbstractDataSource;

/** A database as a data source (host tree entry; its tables are TablePaths). */
public class DBDataSource extends AbstractDataSource {
}
