package com.lannevan.ui.b.o.e;

import org.eclipse.swt.graphics.Point;

/**
 * Space a {@link SwtCustomGroup} keeps free around its children for its title and rounded border (in x).
 */
final class GroupInsets {

	private static final int LEFT = 4;
	private static final int TOP = 18;
	private static final int RIGHT = 4;
	private static final int BOTTOM = 4;

	private GroupInsets() {
	}

	static Point getLeftInset() {
		return new Point(LEFT, 0);
	}

	static Point getTopInset() {
		return new Point(TOP, 0);
	}

	static Point getHorizontalTrim() {
		return new Point(LEFT + RIGHT, 0);
	}

	static Point getVerticalTrim() {
		return new Point(TOP + BOTTOM, 0);
	}
}
