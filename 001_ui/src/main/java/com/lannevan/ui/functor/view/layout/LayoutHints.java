package com.lannevan.ui.functor.view.layout;

import static com.lannevan.ui.functor.view.layout.ScreenMetrics.hdlu;
import static com.lannevan.ui.functor.view.layout.ScreenMetrics.vdlu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

public final class LayoutHints {

	private LayoutHints() {
	}

	public static Point getHeaderHint() {
		return new Point(SWT.DEFAULT, vdlu(16));
	}

	/** Preferred width of a row that grabs the free width: long contents do not widen the dialog. */
	public static Point getSizeHint() {
		return new Point(hdlu(200), SWT.DEFAULT);
	}

	public static Point getPreferredSize() {
		return getSizeHint();
	}

	public static Point getControlsHint() {
		return getSizeHint();
	}

	public static Point getCheckboxSize() {
		return new Point(hdlu(9), vdlu(8));
	}

	/** Offset of a check box laid over a table header from the table's top left corner. */
	public static Point getCheckboxMargins() {
		return new Point(hdlu(3), vdlu(2));
	}
}
