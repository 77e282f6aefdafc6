/*
 * Data source event that holds two authenticators and reports, through instanceof checks, whether
 * each one is a password or a key authenticator.
 */
package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

public class AuthenticatorPairEvent extends DataSourceEvent {

	private final Authenticator primaryAuthenticator;
	private final Authenticator secondaryAuthenticator;

	public AuthenticatorPairEvent(
			ShellDataSource dataSource,
			Authenticator primaryAuthenticator,
			Authenticator secondaryAuthenticator) {
		super(dataSource);
		this.primaryAuthenticator = primaryAuthenticator;
		this.secondaryAuthenticator = secondaryAuthenticator;
	}

	/**
	 * instanceof is false for null, so a missing authenticator makes both its checks false; e.g. a
	 * PasswordAuthenticator primary with a null secondary gives true here and false from both
	 * secondary checks.
	 */
	public boolean isPrimaryPassword() {
		return this.primaryAuthenticator instanceof PasswordAuthenticator;
	}

	public boolean isSecondaryPassword() {
		return this.secondaryAuthenticator instanceof PasswordAuthenticator;
	}

	public boolean isPrimaryKey() {
		return this.primaryAuthenticator instanceof KeyAuthenticator;
	}

	public boolean isSecondaryKey() {
		return this.secondaryAuthenticator instanceof KeyAuthenticator;
	}
}
