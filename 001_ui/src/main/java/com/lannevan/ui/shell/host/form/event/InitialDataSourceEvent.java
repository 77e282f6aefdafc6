/*
 * Data source event with no extra state; listeners tell it apart only by type.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class InitialDataSourceEvent extends DataSourceEvent {

	public InitialDataSourceEvent(ShellDataSource dataSource) {
		super(dataSource);
	}

}
