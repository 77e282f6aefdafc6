package com.lannevan.ui.callback;

public interface Listener2 {
	void reset();

	void onMessage(String text);

	void setBusy(boolean busy);

	void setEnabled(boolean enabled);
}
