package com.lannevan.ui.platform.support;

import java.io.File;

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
}
