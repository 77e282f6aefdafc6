/*
 * Text widget that cancels any edit whose resulting text would not parse as an int, while still
 * allowing the field to be empty.
 */
package com.lannevan.ui.popup;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class IntegerText extends Text {
	public IntegerText(Composite parent, int style) {
		super(parent, style);
		addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Builds the text as it would look after the edit; for example, typing "x" at
				// offset 1 of "12" gives "1x2", which fails to parse, so the edit is cancelled.
				String finalString = new StringBuilder(getText()).replace(e.start, e.end, e.text).toString();
				if (finalString.isEmpty() == false) { //A blank field is allowed
					try { Integer.valueOf(finalString); }
					catch (NumberFormatException fail) { e.doit = false; }
				}
			}
		});
	}
	
	/**
	 * Returns -1 when the field is empty, the same value as a typed -1; getIntegerOrNull returns
	 * null instead.
	 */
	public int getIntValue() { return getText().isEmpty() ? -1 : Integer.parseInt(getText()); }
	public Integer getIntegerOrNull() { return getText().isEmpty() ? null : Integer.valueOf(getText()); }
	
	/**
	 * SWT refuses to subclass its widgets unless checkSubclass is overridden to do nothing.
	 */
	@Override
	protected void checkSubclass() {
		//Allows subclassing the SWT Text widget
	}
}
