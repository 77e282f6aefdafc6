/*
 * Returns the notification delay and duration: 0 and 7500 when SystemUtils reports macOS,
 * otherwise 500 and 7000.
 */
package com.lannevan.ui.j.b.c;

import org.apache.commons.lang3.SystemUtils;

class NotificationTimings {
	static final int baseDelay = 500;
	private static final int duration = 7000;
	private static final int macDelay = 0;
	private static final int macDuration = 7500;

	static int getDelay() {
		if (SystemUtils.IS_OS_MAC) {
			return macDelay;
		}
		return baseDelay;
	}

	static int getDuration() {
		if (SystemUtils.IS_OS_MAC) {
			return macDuration;
		}
		return duration;
	}
}
