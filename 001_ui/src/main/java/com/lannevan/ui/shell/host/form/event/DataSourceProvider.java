package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.config.ShellDataSource;

public interface DataSourceProvider {

	ShellDataSource getDataSource();
}
