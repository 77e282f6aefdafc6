/*
 * Shows the file manager tab: an open TabItemFileManagerTab is activated if there is one,
 * otherwise a new TabItemFileManager model is added to the active view's tab folder, and success
 * is returned in both cases.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.tabfilemanager.model.TabItemFileManager;
import com.lannevan.ui.tabfilemanager.view.TabItemFileManagerTab;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AddInfoPanelHandler extends BaseSearchHandler {
    
    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent model) throws ExecutionException {
        TabItemFileManager infoPanelModel = new TabItemFileManager();
        // A false result means no such tab was activated, so one is added.
        if (!WorkbenchUtils.activateTabOfClass(TabItemFileManagerTab.class)) {
            WorkbenchUtils.getActiveView().getTabFolder().addTab(infoPanelModel);
        }
        
        return OperationResult.success();
    }
}
