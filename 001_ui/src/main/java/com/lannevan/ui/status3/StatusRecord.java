/*
 * Immutable row holding a date, a level and a message; only the level has a getter.
 */
package com.lannevan.ui.status3;

import java.util.Date;

/** One row logged by the {@link com.lannevan.ui.logging.StatusLogger}. */
public class StatusRecord {

	private final Date date;
	private final LogLevel kind;
	private final String message;

	/**
	 * Values are stored as given, null included.
	 */
	public StatusRecord(Date date, LogLevel kind, String message) {
		this.date = date;
		this.kind = kind;
		this.message = message;
	}

	public LogLevel getKind() {
		return kind;
	}
}
