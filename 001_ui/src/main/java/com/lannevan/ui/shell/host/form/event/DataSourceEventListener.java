/*
 * Single-method callback for data source events, so a lambda can implement it.
 */
package com.lannevan.ui.shell.host.form.event;

@FunctionalInterface
public interface DataSourceEventListener {

	void onDataSourceEvent(DataSourceEvent dataSourceEvent);
}
