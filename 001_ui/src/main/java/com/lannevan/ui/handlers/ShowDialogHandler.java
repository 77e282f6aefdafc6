/*
 * Opens a new shell dialog parented to the active workbench shell and returns success once open()
 * returns.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.f.d.ShellDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the shell dialog.
 *
 */
public class ShowDialogHandler extends BaseSearchHandler {

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent arg1) throws ExecutionException {
		final Shell shell = WorkbenchUtils.getActiveShell();
		// A new dialog is created for each command run rather than reused.
		final ShellDialog shellDialog = new ShellDialog(shell);
        shellDialog.open();

        return OperationResult.success();
	}
}
