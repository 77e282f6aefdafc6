/*
 * Styling helpers for notification widgets: applyBackground sets a control's background from the
 * shared palette. makeBold swaps a label's font for a bold copy. The copy's disposal is tied to
 * the label's parent composite, so the created Font is released when that composite is disposed.
 */
package com.lannevan.ui.j.b.c;

import com.google.common.base.Preconditions;
import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

final class NotificationLook {
	private static final String argumentMessage = decode("");

	static void applyBackground(Control control) {
		control.setBackground(ColorPalette.getColor(1));
	}

	static void makeBold(Label label) {
		Preconditions.checkArgument(label != null, argumentMessage);
		// Only the first FontData entry is copied. Style 1 is SWT.BOLD, and the new Font is built
		// on the label's display.
		FontData fontData = label.getFont().getFontData()[0];
		if (fontData != null) {
			fontData.setStyle(1);
			Font font = new Font(label.getShell().getDisplay(), fontData);
			label.setFont(font);
			Composite parent = label.getParent();
			// Without a parent, no dispose listener is registered for the new font.
			if (parent != null) {
				disposeWithParent(parent, font);
			}
		}
	}

	private static void disposeWithParent(Composite composite, final Font font) {
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if ((font != null) && (!font.isDisposed())) {
					font.dispose();
				}
			}
		});
	}

	// Reverses the XOR encoding of stored string constants.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The XOR key repeats with period five, picked by index modulo five, and intern()
			// returns the pooled String instance.
			switch (index % 5) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 63;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 123;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
