package com.lannevan.ui.connection.view.shell.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Sizes of the push buttons of the connection forms.
 */
public final class ButtonSizes {

	private ButtonSizes() {
	}

	/** The width of a dialog button, and the default height. */
	public static Point defaultSize() {
		GC gc = new GC(Display.getDefault());
		FontMetrics metrics;
		try {
			gc.setFont(JFaceResources.getDialogFont());
			metrics = gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
		int width = Dialog.convertHorizontalDLUsToPixels(metrics, IDialogConstants.BUTTON_WIDTH)
				+ LayoutConstants.getSpacing().x;
		return new Point(width, SWT.DEFAULT);
	}
}
