/*
 * A two-dialog-unit vertical indent, scaling with the dialog font height.
 */
package com.lannevan.ui.functor.view.layout;

public final class Spacing {

	private Spacing() {
	}

	public static int verticalIndent() {
		return ScreenMetrics.vdlu(2);
	}
}
