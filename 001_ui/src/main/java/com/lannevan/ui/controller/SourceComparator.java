/*
 * Decides whether two shell data sources describe the same connection. EQUAL needs the same host
 * and port plus the same authenticator kind with matching identity: the username for password
 * authentication, or the username and a case-insensitive key path for key authentication.
 * Otherwise LESS marks sources with the same authenticator class and description, and GREATER
 * covers everything else. The result does not change when the arguments are swapped, so it serves
 * as a match category rather than a sort order.
 */
package com.lannevan.ui.controller;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.util.Comparator;

public class SourceComparator implements Comparator<ShellDataSource> {
	public static final int LESS = -1;
	public static final int EQUAL = 0;
	public static final int GREATER = 1;

	@Override
	public int compare(ShellDataSource source, ShellDataSource source2) {
		if (source.getHost().equals(source2.getHost()) &&
				source.getPort() == source2.getPort()) {
			// Mixed authenticator kinds, or kinds other than these two, skip the EQUAL checks and
			// fall through.
			if (source.getAuthenticator() instanceof PasswordAuthenticator &&
					source2.getAuthenticator() instanceof PasswordAuthenticator) {
				PasswordAuthenticator pauth = (PasswordAuthenticator) source
						.getAuthenticator();
				PasswordAuthenticator pauth2 = (PasswordAuthenticator) source2
						.getAuthenticator();
				if (pauth.getUsername().equals(pauth2.getUsername())) {
					return EQUAL;
				}
			} else if (source.getAuthenticator() instanceof KeyAuthenticator &&
					source2.getAuthenticator() instanceof KeyAuthenticator) {
				KeyAuthenticator kauth = (KeyAuthenticator) source.getAuthenticator();
				KeyAuthenticator kauth2 = (KeyAuthenticator) source2.getAuthenticator();
				if (kauth.getUsername().equals(kauth2.getUsername()) &&
						kauth.getKeyPath().equalsIgnoreCase(kauth2.getKeyPath())) {
					return EQUAL;
				}
			}
		}
		// Reached on any failed identity check. For example, the same host and port with password
		// authentication but different usernames and an equal description gives LESS, and a
		// different host with the same authenticator class and description also gives LESS.
		if (source.getAuthenticator().getClass().getName()
				.equals(source2.getAuthenticator().getClass().getName())
				&& source.getDescription().equals(source2.getDescription())) {
			return LESS;
		}
		return GREATER;
	}

}
