/*
 * Moves the active CombinedView's tab selection to the next tab, wrapping from the last back to
 * the first; any other active part is left alone, and success is returned either way.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;

public class SelectNextHandler extends BaseSearchHandler {
    
    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent model) throws ExecutionException {
        IWorkbenchPart activePart = WorkbenchUtils.getActivePart2();
        if ((activePart != null) && (activePart instanceof CombinedView)) {
            CombinedView combinedView = (CombinedView) activePart;
            int index = combinedView.getTabFolder().getSelectionIndex();
            // With three tabs, index 0 or 1 advances to 1 or 2, while index 2 fails 2 < 2 and
            // wraps to 0.
            if ((index < (combinedView.getTabFolder().getItemCount() - 1))) {
                combinedView.getTabFolder().setSelection(index + 1);
            }
            else {
                combinedView.getTabFolder().setSelection(0);
            }
        }
        return OperationResult.success();
    }
}
