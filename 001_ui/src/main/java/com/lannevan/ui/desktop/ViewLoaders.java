/*
 * Hands out the shared DefaultViewLoader.INSTANCE as the ViewLoader to use.
 */
package com.lannevan.ui.desktop;

public class ViewLoaders {

	public static ViewLoader getInstance() {
		return DefaultViewLoader.INSTANCE;
	}

}
