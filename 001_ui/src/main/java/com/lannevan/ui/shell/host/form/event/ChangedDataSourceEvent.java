/*
 * Data source event with no extra state; only its type sets it apart for listeners.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class ChangedDataSourceEvent extends DataSourceEvent {

	public ChangedDataSourceEvent(ShellDataSource dataSource) {
		super(dataSource);
	}

}
