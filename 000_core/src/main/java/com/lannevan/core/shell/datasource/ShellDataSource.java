package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.data.AbstractDataSource;

public class ShellDataSource extends AbstractDataSource {
}
