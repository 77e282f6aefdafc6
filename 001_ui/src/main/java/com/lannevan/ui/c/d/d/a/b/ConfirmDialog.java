package com.lannevan.ui.c.d.d.a.b;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Asks whether the unsaved changes of the host form may be dropped; {@code open()} returns 0 to drop them and
 * 1 ({@link IDialogConstants#CANCEL_ID}) to keep editing.
 */
public class ConfirmDialog extends MessageDialog {

	public ConfirmDialog() {
		super(Display.getDefault().getActiveShell(), "Unsaved changes", null,
				"The host has unsaved changes. Discard them?", QUESTION,
				new String[] { "Discard", IDialogConstants.CANCEL_LABEL }, 1);
	}
}
