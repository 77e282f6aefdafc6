/*
 * Callback contract for a form view: it can clear the view, show a message text, and switch its
 * busy and enabled states, on top of the FormStatusListener callbacks.
 */
package com.lannevan.ui.callback;

import com.lannevan.ui.hosts.components.FormStatusListener;

public interface Listener2 extends FormStatusListener {
	void reset();

	void onMessage(String text);

	void setBusy(boolean busy);

	void setEnabled(boolean enabled);
}
