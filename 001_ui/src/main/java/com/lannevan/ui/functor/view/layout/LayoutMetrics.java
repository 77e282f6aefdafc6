package com.lannevan.ui.functor.view.layout;

import static com.lannevan.ui.functor.view.layout.ScreenMetrics.hdlu;
import static com.lannevan.ui.functor.view.layout.ScreenMetrics.vdlu;

import org.eclipse.swt.graphics.Point;

public final class LayoutMetrics {

	private LayoutMetrics() {
	}

	/** Room a table keeps beside its columns (scroll bar and border). */
	public static Point getMargin() {
		return new Point(hdlu(11), vdlu(10));
	}
}
