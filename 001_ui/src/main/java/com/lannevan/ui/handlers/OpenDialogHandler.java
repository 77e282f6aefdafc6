/*
 * Opens an InfoTableDialog parented to the active workbench window's shell and reports success
 * without looking at how the dialog was closed.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.dialogs.optional.InfoTableDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the info table dialog.
 */
public class OpenDialogHandler extends BaseSearchHandler {

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		new InfoTableDialog(shell).open();
		return OperationResult.success();
	}

}
