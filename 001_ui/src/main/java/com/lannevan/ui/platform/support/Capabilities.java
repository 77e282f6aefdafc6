package com.lannevan.ui.platform.support;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * What the platform offers for external SSH clients (PuTTY).
 */
public final class Capabilities {

	private Capabilities() {
	}

	/**
	 * Checks the path of the PuTTY executable.
	 * 
	 * @param path
	 *            the path the user entered
	 * @throws IllegalArgumentException
	 *             when the path names no executable file
	 */
	public static void validatePath(String path) {
		File file = new File(path.trim());
		if (!file.isFile()) {
			throw new IllegalArgumentException("no such file: " + file);
		}
		if (!file.canExecute()) {
			throw new IllegalArgumentException("not executable: " + file);
		}
	}

	/**
	 * Whether hosts can be opened in PuTTY: on Windows, where its path can be set in the preferences.
	 */
	public static boolean supportsPutty() {
		return SystemUtils.IS_OS_WINDOWS;
	}

	/**
	 * Starts PuTTY, from the path set in the preferences, logged in to the given host.
	 * 
	 * @throws IOException
	 *             when no valid path is set or PuTTY cannot be started
	 */
	public static void openPuttySession(ShellDataSource source) throws IOException {
		String path = ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences()
				.getSshConsolePreferences().getPuttyExePath();
		if (StringUtils.isBlank(path)) {
			throw new IOException("The path of PuTTY is not set in the preferences");
		}
		try {
			validatePath(path);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
		new ProcessBuilder(puttyCommand(path.trim(), source)).start();
	}

	static List<String> puttyCommand(String path, ShellDataSource source) {
		List<String> command = new ArrayList<>();
		command.add(path);
		command.add("-ssh");
		command.add("-P");
		command.add(String.valueOf(source.getPort()));
		Authenticator authenticator = source.getAuthenticator();
		if (authenticator != null && StringUtils.isNotEmpty(authenticator.getUsername())) {
			command.add("-l");
			command.add(authenticator.getUsername());
		}
		if (authenticator instanceof PasswordAuthenticator
				&& StringUtils.isNotEmpty(((PasswordAuthenticator) authenticator).getPassword())) {
			command.add("-pw");
			command.add(((PasswordAuthenticator) authenticator).getPassword());
		} else if (authenticator instanceof KeyAuthenticator
				&& StringUtils.isNotEmpty(((KeyAuthenticator) authenticator).getKeyPath())) {
			command.add("-i");
			command.add(((KeyAuthenticator) authenticator).getKeyPath());
		}
		command.add(source.getHost());
		return command;
	}
}
