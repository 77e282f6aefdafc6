/*
 * Sizes in dialog units, which scale with the dialog font, for a tree cell editor button, spacing,
 * a combo's width and a toolbar's height; SWT.DEFAULT leaves the other axis to the widget's
 * preferred size.
 */
package com.lannevan.ui.functor.view.layout;

import static com.lannevan.ui.functor.view.layout.ScreenMetrics.hdlu;
import static com.lannevan.ui.functor.view.layout.ScreenMetrics.vdlu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

public final class ProfileLayoutSizes {

	private ProfileLayoutSizes() {
	}

	/** Minimum size of the image button a tree cell editor shows. */
	public static Point getEditorSize() {
		return new Point(hdlu(14), vdlu(11));
	}

	public static Point getSpacing() {
		return new Point(hdlu(4), vdlu(4));
	}

	public static Point getComboHint() {
		return new Point(hdlu(120), SWT.DEFAULT);
	}

	public static Point getToolBarHint() {
		return new Point(SWT.DEFAULT, vdlu(13));
	}
}
