/*
 * Sizes for the search/monitor area, in ScreenMetrics dialog units: small margins around it, and a
 * width matching a dialog button with the height left to SWT.
 */
package com.lannevan.ui.functor.view.layout;

import static com.lannevan.ui.functor.view.layout.ScreenMetrics.hdlu;
import static com.lannevan.ui.functor.view.layout.ScreenMetrics.vdlu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

public final class LayoutSizes {

	private LayoutSizes() {
	}

	public static Point getMonitorMargins() {
		return new Point(hdlu(4), vdlu(2));
	}

	/** The search/monitor button is as wide as a dialog button. */
	public static Point getMonitorSize() {
		return new Point(ScreenMetrics.getButtonSize().x, SWT.DEFAULT);
	}
}
