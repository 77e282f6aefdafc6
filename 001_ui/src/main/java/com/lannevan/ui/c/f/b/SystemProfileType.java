package com.lannevan.ui.c.f.b;

/**
 * The system profiles, built from all configured data paths.
 */
public enum SystemProfileType {
	ALL_SOURCES("All sources"),
	ALL_LOCAL_SOURCES("All local sources"),
	ALL_REMOTE_SOURCES("All remote sources"),
	ALL_WITH_DATE_SOURCES("All sources with date");

	private final String name;

	SystemProfileType(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
