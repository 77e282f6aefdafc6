/*
 * Data source event carrying just the data source; only its type distinguishes it.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class ReleasedDataSourceEvent extends DataSourceEvent {

	public ReleasedDataSourceEvent(ShellDataSource dataSource) {
		super(dataSource);
	}

}
