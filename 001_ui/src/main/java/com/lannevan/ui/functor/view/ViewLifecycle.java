/*
 * Contract for views that can be refreshed, reset, released, activated and deactivated.
 */
package com.lannevan.ui.functor.view;

public interface ViewLifecycle {

	void refresh();

	void reset();

	void release();

	void activate();

	void deactivate();
}
