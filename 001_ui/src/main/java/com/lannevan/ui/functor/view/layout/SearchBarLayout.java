package com.lannevan.ui.functor.view.layout;

import static com.lannevan.ui.functor.view.layout.ScreenMetrics.vdlu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

public final class SearchBarLayout {

	private SearchBarLayout() {
	}

	/** The statistic bar above the results: three text lines high. */
	public static Point getPreferredSize() {
		return new Point(SWT.DEFAULT, vdlu(24));
	}
}
