/*
 * Entry points for loading a named saved view or the last session's view.
 */
package com.lannevan.ui.desktop;

public interface ViewLoader {
	/**
	 * Load view
	 */
	void loadView(String viewName);

	void loadLastSessionView();
}
