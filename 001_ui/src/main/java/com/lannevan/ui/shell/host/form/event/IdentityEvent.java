/*
 * Base identity event holding its data source; it parallels DataSourceEvent but is a separate
 * type, so IdentityChangeListener only sees this hierarchy.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class IdentityEvent implements DataSourceProvider {

	private final ShellDataSource dataSource;

	public IdentityEvent(ShellDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public ShellDataSource getDataSource() {
		return dataSource;
	}
}
