package com.lannevan.ui.functor.view.layout;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Control sizes in dialog units of the dialog font, so that they follow the screen resolution and the font size.
 * The other layout classes of this package measure with the same units.
 */
public final class ScreenMetrics {

	private static FontMetrics fontMetrics;

	private ScreenMetrics() {
	}

	/** Horizontal dialog units in pixels: a unit is a quarter of the average character width. */
	static int hdlu(int dlus) {
		return (int) ((metrics().getAverageCharacterWidth() * dlus + 2) / 4);
	}

	/** Vertical dialog units in pixels: a unit is an eighth of the character height. */
	static int vdlu(int dlus) {
		return (metrics().getHeight() * dlus + 4) / 8;
	}

	private static synchronized FontMetrics metrics() {
		if (fontMetrics == null) {
			GC gc = new GC(Display.getDefault());
			try {
				gc.setFont(JFaceResources.getDialogFont());
				fontMetrics = gc.getFontMetrics();
			} finally {
				gc.dispose();
			}
		}
		return fontMetrics;
	}

	public static Point getButtonSize() {
		return new Point(hdlu(61), vdlu(14));
	}

	public static Point getControlSize() {
		return getButtonSize();
	}

	public static Point getMetrics() {
		return getButtonSize();
	}

	public static Point getComboSize() {
		return new Point(hdlu(80), SWT.DEFAULT);
	}

	public static Point getComboHint() {
		return getComboSize();
	}

	/** x: room beside a date field's own width for its drop-down button; y: the field height. */
	public static Point getFieldSize() {
		return new Point(hdlu(12), vdlu(14));
	}

	/** Room for the add and remove tool items, so that the rows stay aligned while one is hidden. */
	public static Point getToolBarHint() {
		return new Point(2 * hdlu(14), SWT.DEFAULT);
	}

	public static Point getToolBarSpacing() {
		return new Point(hdlu(1), 0);
	}
}
