package com.lannevan.ui.connection.view.shell.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * Sizes of the push buttons of the connection forms.
 */
public final class ButtonSizes {

	private ButtonSizes() {
	}

	/** The width of a dialog button, and the default height. */
	public static Point defaultSize() {
		int width = IDialogConstants.BUTTON_WIDTH + LayoutConstants.getSpacing().x;
		return new Point(width, SWT.DEFAULT);
	}
}
