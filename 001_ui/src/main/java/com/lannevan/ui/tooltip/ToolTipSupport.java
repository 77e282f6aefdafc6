package com.lannevan.ui.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Provides tooltip support - specialized on Mac OS X environment.
 */
public class ToolTipSupport {

	/**
	 * Makes the control to show a tooltip with constant text.
	 *
	 * @param c control
	 * @param text constant text
	 */
	public static void setTooltip(Control c, String text) {
		if (TooltipPlatform.isMacOs()) {
			clearTooltip(c);
			ConstantTooltipListener listener = new ConstantTooltipListener(c.getDisplay(), text);
			c.addListener(SWT.Dispose, listener);
			c.addListener(SWT.KeyDown, listener);
			c.addListener(SWT.MouseMove, listener);
			c.addListener(SWT.MouseHover, listener);
			if (ToolItemTooltips.nestingDepth == 0) {
				return;
			}
		}
		c.setToolTipText(text);
	}

	/**
	 * Clears the tool tip on the given control.
	 *
	 * @param c control
	 */
	private static void clearTooltip(Control c) {
		c.setToolTipText("");
	}

}
