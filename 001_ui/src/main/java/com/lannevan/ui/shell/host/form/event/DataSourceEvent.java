/*
 * Base event holding the data source passed at construction; its subclasses differ by type, and
 * one adds an authenticator pair.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class DataSourceEvent implements DataSourceProvider {

	private final ShellDataSource dataSource;

	public DataSourceEvent(ShellDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public ShellDataSource getDataSource() {
		return this.dataSource;
	}
}
