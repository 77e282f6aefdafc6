/*
 * Declares a single no-argument update callback.
 */
package com.lannevan.ui.functor.view.a;

public interface FilterUpdater {
	void update();
}
