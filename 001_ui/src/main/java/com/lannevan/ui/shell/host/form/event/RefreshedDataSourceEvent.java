package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.config.ShellDataSource;

public class RefreshedDataSourceEvent extends DataSourceEvent {

	public RefreshedDataSourceEvent(ShellDataSource dataSource) {
		super(dataSource);
	}

}
