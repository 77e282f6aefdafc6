package com.lannevan.core.local.source;

import com.lannevan.core.api.data.AbstractDataSource;

public class LocalDataSource extends AbstractDataSource {
}
