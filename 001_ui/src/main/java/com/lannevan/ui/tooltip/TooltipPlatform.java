package com.lannevan.ui.tooltip;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Platform-specific helpers for the custom tooltip implementation.
 */
class TooltipPlatform {

	private static final int defaultCursorHeight = 16;

	/**
	 * @return {@code true} when the application runs on Mac OS.
	 */
	static boolean isMacOs() {
		return SystemUtils.IS_OS_MAC;
	}

	/**
	 * Determine whether the tooltip can be anchored below the cursor for the given monitor.
	 *
	 * @param display current display.
	 * @param tipSize preferred size of the tooltip shell.
	 * @return {@code true} if the tooltip fits below the cursor on the active monitor.
	 */
	static boolean fitsBelowCursor(Display display, Point tipSize) {
		return new CursorPlacement(display, tipSize).hasRoomBelow();
	}

	/**
	 * @return height used when positioning tooltips near the cursor, accounting for platform differences.
	 */
	static int getCursorHeight() {
		Point[] cursorSizes = Display.getCurrent().getCursorSizes();
		if (!SystemUtils.IS_OS_WINDOWS && cursorSizes != null && cursorSizes.length > 0) {
			return cursorSizes[0].y + 2;
		}

		return 18;
	}
}
