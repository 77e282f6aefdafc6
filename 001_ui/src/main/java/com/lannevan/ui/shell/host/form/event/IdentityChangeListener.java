/*
 * Callback the facade calls with each identity event, in order of registration.
 */
package com.lannevan.ui.shell.host.form.event;

public interface IdentityChangeListener {

	void onIdentityChanged(IdentityEvent identityEvent);
}
