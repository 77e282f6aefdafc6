/*
 * Process-wide singleton that holds the ItemModel of the tab being dragged; the drag source sets
 * it at drag start and clears it when the drag finishes.
 */
package com.lannevan.ui.tabdnd;

import com.lannevan.ui.debug.ItemModel;

public class DragContext {

	private static final DragContext INSTANCE = new DragContext();

	ItemModel console;

	/**
	 * Static flag, separate from the instance, read by the drag source to decide console data
	 * handling and the final move.
	 */
	public static boolean active;

	private DragContext() {
	}

	public static DragContext getInstance() {
		return INSTANCE;
	}

	public void setConsole(ItemModel console) {
		this.console = console;
	}

	public ItemModel getConsole() {
		return console;
	}

	public void clear() {
		console = null;
	}

}
