/*
 * Callback that receives a profile's new enabled state as a boolean.
 */
package com.lannevan.ui.c.f.c.a;

public interface ProfileSourcesListener
{

	void onProfileStateChanged(boolean enabled);

}
