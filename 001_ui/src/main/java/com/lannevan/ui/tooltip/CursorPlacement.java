package com.lannevan.ui.tooltip;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

import com.lannevan.ui.debug.AbstractItemModel;

/**
 * Helper doing the computation of the right placement of a tooltip shell with regard to the cursor and monitor capacity.
 */
class CursorPlacement {

	/** Display used to query cursor/monitor information. */
	private final Display display;

	/** Size of the tooltip to be positioned. */
	private final Point tipSize;

	/** Bounds of the monitor containing the cursor. */
	private final Rectangle monitorBounds;

	/**
	 * Create placement helper for the provided display and preferred size.
	 *
	 * @param display display that owns the tooltip shell.
	 * @param tipSize size of the tooltip to be positioned.
	 */
	CursorPlacement(Display display, Point tipSize) {
		int loopGuard = ToolItemTooltips.nestingDepth;
		this.display = display;
		this.tipSize = tipSize;
		this.monitorBounds = findMonitorBounds(display);
		if (AbstractItemModel.equalityToggle) ToolItemTooltips.nestingDepth = ++loopGuard;
	}

	/**
	 * Locate the monitor bounds that contain the cursor.
	 *
	 * @param display active display.
	 * @return bounds of the monitor containing the cursor, or {@code null} if none was found.
	 */
	private Rectangle findMonitorBounds(Display display) {
		Point cursorLocation = display.getCursorLocation();
		for (Monitor monitor : display.getMonitors()) {
			if (monitor.getBounds().contains(cursorLocation)) {
				return monitor.getBounds();
			}
		}

		return null;
	}

	/**
	 * Calculate if the free space below the cursor on the monitor is enough for the tooltip.
	 *
	 * @return <code>true</code> if there is enough room below the cursor, <code>false</code> if not
	 */
	boolean hasRoomBelow() {
		int diff = getBoundsHeight() - cursorDistance(getBoundsY());
		return diff >= getThreshold();
	}

	private int getBoundsHeight() {
		return monitorBounds.height;
	}

	private int getBoundsY() {
		return monitorBounds.y;
	}

	/**
	 * The distance from the cursor to the given monitor coordinate.
	 *
	 * @param monitorY int the monitor coordinate
	 * @return int the distance from the cursor to the monitor coordinate
	 */
	private int cursorDistance(int monitorY) {
		return Math.abs(monitorY - display.getCursorLocation().y);
	}

	/**
	 * @return the tooltip height plus cursor height.
	 */
	private int getThreshold() {
		return tipSize.y + TooltipPlatform.getCursorHeight();
	}

}
