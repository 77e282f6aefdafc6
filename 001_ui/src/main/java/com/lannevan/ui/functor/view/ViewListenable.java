/*
 * Contract for views that accept ViewChangeListener registrations.
 */
package com.lannevan.ui.functor.view;

public interface ViewListenable {

	void addChangeListener(ViewChangeListener listener);
	
}
