/*
 * Vetoes every browser navigation. On each location change it shows an information dialog built
 * from the two message-table entries, then cancels the navigation.
 */
package com.lannevan.ui.application.f;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Display;

class ExternalLinkBlocker extends LocationAdapter {

	/**
	 * Index 0 is the dialog title and index 1 is its body, both passed to
	 * MessageDialog.openInformation. The table is filled once, at class load.
	 */
	private static final String[] messages;

	static
	{
		String[] strings = new String[2];
		strings[0] = decode("");
		strings[1] = decode("");
		messages = strings;
	}

	// XORs each character with a rotating five-value key; an empty string stays empty
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length)
		{
			int key;
			switch(index % 5)
			{
			case 0:
				key = 23;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 15;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	@Override
	public void changing(LocationEvent event) {
		MessageDialog.openInformation(Display.getDefault().getActiveShell(),messages[0],messages[1]);
		// Clearing doit tells SWT to cancel the navigation. openInformation is modal, so this line
		// runs only after the user dismisses the dialog.
		event.doit = false;
	}
}
