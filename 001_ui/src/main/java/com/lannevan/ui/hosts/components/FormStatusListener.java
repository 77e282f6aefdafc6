package com.lannevan.ui.hosts.components;

/** Told by a host form about its state: valid again, a message, saved, and busy with a connection test. */
public interface FormStatusListener {

	void reset();

	void onMessage(String text);

	void setBusy(boolean busy);

	void setEnabled(boolean enabled);
}
