/*
 * Identity event with no extra state, sent by the config model whenever the password-required flag
 * flips.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;

public class IdentityClearedEvent extends IdentityEvent {

	public IdentityClearedEvent(ShellDataSource dataSource) {
		super(dataSource);
	}

}
