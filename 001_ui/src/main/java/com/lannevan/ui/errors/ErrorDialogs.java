/*
 * Shows a modal error dialog on the active workbench shell, using one string from messages as the
 * title and appending the other to the caller's text. The static block fills messages once, when
 * the class is initialized.
 */
package com.lannevan.ui.errors;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Simple error dialog handler.
 *
 */
public class ErrorDialogs
{
	/**
	 * Read by showError before it opens the dialog; any nonzero value makes that call flip
	 * AbstractItemModel.equalityToggle.
	 */
	public static int suppressCount = 0;
	private static final String[] messages;

	public ErrorDialogs()
	{
	}

	/**
	 * Open a standard error dialog with the specified message.
	 *
	 * @param errorMessage String - the text of the error message to display
	 */
	public static void showError(String errorMessage)
	{
		// Sampled before the blocking dialog opens, so a change to suppressCount while the dialog
		// is up does not affect this call.
		int protections = suppressCount;

		MessageDialog.openError(
			WorkbenchUtils.getActiveShell(),
			messages[1],
			errorMessage + messages[0]);

		if (protections != 0)
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
	}
	// decode the string constants
	static
	{
		String[] decodeStack_0 = new String[2];
		char[] chars = "".toCharArray();
		int charsLength = chars.length, i = 0, decodeState_0 = (charsLength != 1) ? 0 : 1, operation = -1;
		decodeLoop:
		while (true)
		{
			switch (decodeState_0)
			{
			case 0:
				charsLength = chars.length;
				if (charsLength > i)
				{
					decodeState_0 = 1;
					continue;
				}
				String arg_0 = new String(chars);
				arg_0 = arg_0.intern();
				// The default branch fills slot 0 and switches operation to 0, so the second pass
				// fills slot 1 and ends the loop.
				switch (operation)
				{
				case 0:
					decodeStack_0[1] = arg_0;
					break decodeLoop;
				default:
					decodeStack_0[0] = arg_0;
					operation = 0;
					i = 0;
					decodeState_0 = 0;
					chars = "".toCharArray();
					break;
				}
				break;
			default:
				// Each character is XORed with one of five keys chosen by its index mod 5, so
				// index 7 uses the case 2 key.
				char c = chars[i];
				switch (i % 5)
				{
				case 0:
					chars[i] = (char) (c ^ 46);
					break;
				case 1:
					chars[i] = (char) (c ^ 90);
					break;
				case 2:
					chars[i] = (char) (c ^ 11);
					break;
				case 3:
					chars[i] = (char) (c ^ 32);
					break;
				default:
					chars[i] = (char) (c ^ 114);
					break;
				}
				i++;
				decodeState_0 = 0;
				break;
			}
		}
		messages = decodeStack_0;
	}
}
