/*
 * Resets the filters of the active tab's search definition when that tab is a search tab; with no
 * active tab or any other kind of tab nothing changes, and the command still reports success.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;

public class ClearSearchHandler extends BaseSearchHandler {
    public ClearSearchHandler() {
    }

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
        CTabItem activeTab = WorkbenchUtils.getActiveTab();
        if (activeTab != null && activeTab instanceof TabItemSearch) {
            TabItemSearch tabItemSearch = (TabItemSearch)activeTab;
            tabItemSearch.getSearchDefinition().resetFilters();
        }

        return OperationResult.success();
    }
}
