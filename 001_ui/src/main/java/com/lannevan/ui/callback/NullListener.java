/*
 * Do-nothing Listener2 in which every callback returns at once, usable wherever a listener must be
 * passed but no view should react.
 */
package com.lannevan.ui.callback;

public class NullListener implements Listener2 {

	public static boolean active;

	@Override
	public void reset() {
	}

	@Override
	public void onMessage(String text) {
	}

	@Override
	public void setBusy(boolean busy) {
	}

	@Override
	public void setEnabled(boolean enabled) {
	}
}
