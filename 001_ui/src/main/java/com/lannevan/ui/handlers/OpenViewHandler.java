/*
 * Reads a view id from a command parameter, asks the user to confirm, and on confirmation passes
 * the id to the ViewLoader returned by ViewLoaders.getInstance. The command reports success
 * whether or not the user agrees.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.desktop.ViewLoader;
import com.lannevan.ui.desktop.ViewLoaders;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the view named by the command parameter after the user confirms.
 */
public class OpenViewHandler extends BaseSearchHandler {

	private static final String viewKey = decode("");

	/**
	 * Masked string constants, decoded once at class initialization.
	 */
	private static final String[] STRINGS = { decode(""), decode(""), decode("") };

	/**
	 * Reverses the character masking applied to the string constants.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with one of five values chosen by its position modulo 5, cycling
		// through 24, 48, 52, 102 and 125; the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 24;
				break;
			case 1:
				mask = 48;
				break;
			case 2:
				mask = 52;
				break;
			case 3:
				mask = 102;
				break;
			default:
				mask = 125;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
		// getParameter returns null when the event carries no parameter of that name, and that
		// null then appears in the prompt and is passed on if confirmed.
		String viewId = event.getParameter(STRINGS[0]);
		if(confirmLoad(viewId)) {
			ViewLoader viewActivator = ViewLoaders.getInstance();
			viewActivator.loadView(viewId);
		}
		return OperationResult.success();
	}

	private boolean confirmLoad(String viewId) {
		String title = STRINGS[1];
		// The prompt text is a fixed prefix followed by the view id; openConfirm returns true only
		// when the user presses OK.
		return MessageDialog.openConfirm(Display.getDefault().getActiveShell(), STRINGS[2] + viewId + "", title);
	}

}
