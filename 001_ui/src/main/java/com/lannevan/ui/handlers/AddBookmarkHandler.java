/*
 * Brings the bookmark tab to the front, or adds one to the active view's tab folder when
 * activateTabOfClass finds none to activate; the command reports success either way.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.bookmark2.TabItemBookmarkModel;
import com.lannevan.ui.a.c.TabItemBookmark;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AddBookmarkHandler extends BaseSearchHandler {
    
    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent model) throws ExecutionException {
        // Created up front but used only when no existing tab gets activated.
        TabItemBookmarkModel infoPanelModel = new TabItemBookmarkModel();
        if (!WorkbenchUtils.activateTabOfClass(TabItemBookmark.class)) {
            WorkbenchUtils.getActiveView().getTabFolder().addTab(infoPanelModel);
        }
        return OperationResult.success();
    }
}
