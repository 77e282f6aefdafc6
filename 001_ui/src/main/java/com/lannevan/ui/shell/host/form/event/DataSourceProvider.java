/*
 * Common accessor for the data source carried by both event hierarchies.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public interface DataSourceProvider {

	ShellDataSource getDataSource();
}
