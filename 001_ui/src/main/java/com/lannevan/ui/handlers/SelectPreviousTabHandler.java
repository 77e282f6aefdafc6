/*
 * Moves the active combined view's tab selection one tab back, wrapping from the first tab to the
 * last. If the active part is not a CombinedView, nothing changes and success is still returned.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectPreviousTabHandler extends BaseSearchHandler {

	public SelectPreviousTabHandler() {
	}

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent)
	  throws ExecutionException {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPart activePart = activeWorkbenchWindow.getPartService().getActivePart();
		if (activePart != null && activePart instanceof CombinedView) {
			CombinedView combinedView = (CombinedView) activePart;
			int index = combinedView.getTabFolder().getSelectionIndex();
			// Index 0, or any lower value, wraps to the last item, getItemCount() - 1.
			if (index > 0) {
				combinedView.getTabFolder().setSelection(index - 1);
			} else {
				combinedView.getTabFolder().setSelection(combinedView.getTabFolder().getItemCount() - 1);
			}
		}
		return OperationResult.success();
	}
}
