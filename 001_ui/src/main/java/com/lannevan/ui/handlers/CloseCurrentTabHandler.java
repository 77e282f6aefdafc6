/*
 * Closes the selected tab of the active CombinedView, but only when its tab folder holds more than
 * one tab, so this command never closes the last tab.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Хендлер, закрывающий выбранную вкладку, если открыто больше одной вкладки.
 *
 */
public class CloseCurrentTabHandler extends BaseSearchHandler {

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPart part = window.getPartService().getActivePart();
        // If the active part is not a CombinedView, or there is no active part, the command does
        // nothing.
        if (part!=null && part instanceof CombinedView) {
            CombinedView combinedView = (CombinedView)part;
            if (combinedView.getTabFolder().getItemCount()>1) {
                CTabItem item = combinedView.getTabFolder().getSelection();
                combinedView.getTabFolder().closeTab(item);
            }
        }
        // Success is returned even when nothing was closed, so callers cannot tell a closed tab
        // from a skipped one.
        return OperationResult.success();
    }
}
