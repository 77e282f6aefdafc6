package com.lannevan.ui.status2;

import com.lannevan.ui.status3.StatusEntry;

/**
 * This interface provides callbacks for loosely coupled components to receive
 * status-related information.
 * 
 */
public interface StatusListener {

	/**
	 * Triggered when a log entry has been added.
	 * <p>
	 * 
	 * @param entry2
	 *            the entry that was added
	 */
	void onEntryAdded(StatusEntry entry2);

	/**
	 * Triggered when the log entries are cleared.
	 */
	void onCleared();

	/**
	 * Triggered when a new exception message has been logged.
	 * <p>
	 * 
	 * @param entry2
	 *            the entry created for the message
	 */
	void onEntryLogged(StatusEntry entry2);

	/**
	 * Triggered when the log is reset.
	 */
	void onReset();

}
