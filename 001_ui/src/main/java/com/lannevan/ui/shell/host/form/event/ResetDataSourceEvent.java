package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

/** The form was set back to the host as it is saved: what the form shows from now on is unchanged. */
public class ResetDataSourceEvent extends DataSourceEvent {

	public ResetDataSourceEvent(ShellDataSource dataSource) {
		super(dataSource);
	}
}
