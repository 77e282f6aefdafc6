package com.lannevan.ui.status3;

/** Level of a record of the {@link com.lannevan.ui.logging.StatusLogger}. */
public enum LogLevel {
	DEBUG, ERROR, FATAL, INFORMATION, WARNING, UNKNOWN
}
