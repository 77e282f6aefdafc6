/*
 * Data source event with no added fields; its type is the only thing it adds.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class RefreshedDataSourceEvent extends DataSourceEvent {

	public RefreshedDataSourceEvent(ShellDataSource dataSource) {
		super(dataSource);
	}

}
