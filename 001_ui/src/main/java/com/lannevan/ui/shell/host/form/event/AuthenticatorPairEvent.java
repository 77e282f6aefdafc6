package com.lannevan.ui.shell.host.form.event;

import com.lannevan.core.shell.config.ShellDataSource;
import com.lannevan.core.shell.config.auth.Authenticator;
import com.lannevan.core.shell.config.auth.KeyAuthenticator;
import com.lannevan.core.shell.config.auth.PasswordAuthenticator;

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
