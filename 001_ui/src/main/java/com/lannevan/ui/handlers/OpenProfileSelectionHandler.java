/*
 * Opens a MultiProfileSelectionDialog for the model of the active tab when that tab is a
 * TabItemSearch. Any other tab, or no tab, leaves nothing to do.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.functor.c.c.MultiProfileSelectionDialog;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;

/**
 * Обработчик события, при котором открывается диалоговое окно
 * для выбора активных источников данных.
 *
 */
public class OpenProfileSelectionHandler extends BaseSearchHandler {

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
        CTabItem tabItem = WorkbenchUtils.getActiveTab();
        // instanceof is false for null, so no separate null check is needed.
        if (tabItem instanceof TabItemSearch){
            TabItemSearch tail = (TabItemSearch) tabItem;
            MultiProfileSelectionDialog dialog = new MultiProfileSelectionDialog(tail.getControl(), tail.getModel());
            // The dialog is placed at point (0, 0). Success is returned whether or not a dialog
            // was opened.
            dialog.openAt(new Point(0,0));
        }
        return OperationResult.success();
    }

}
