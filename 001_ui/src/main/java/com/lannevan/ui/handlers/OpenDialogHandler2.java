/*
 * Opens a GeneralDialog parented on the active shell and returns success without looking at how
 * the dialog was closed, so every outcome counts as a successful command.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.dialogs.general.GeneralDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenDialogHandler2 extends BaseSearchHandler {
    
    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent model) throws ExecutionException {
        new GeneralDialog(WorkbenchUtils.getActiveShell()).open();
        return OperationResult.success();
    }
}
