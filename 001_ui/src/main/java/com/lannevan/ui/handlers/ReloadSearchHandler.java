/*
 * Refreshes the results of the search tab selected in the combined view when that view is the
 * active workbench part; otherwise it does nothing and still reports success.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * handler that performs the reload of the search
 */
public class ReloadSearchHandler extends BaseSearchHandler {

    /** {@inheritDoc} */
    @Override
    public OperationResult runCommand(final ExecutionEvent event, final ActionEvent action) throws ExecutionException {
        final IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
                .getActivePart();
        // Only a CombinedView owns the tab folder read below, so any other active part leaves the
        // command a no-op.
        if ((activePart != null) && (activePart instanceof CombinedView)) {
            final CTabFolder tabFolder = ((CombinedView) activePart).getTabFolder();
            final CTabItem currentTab = tabFolder.getSelection();
            // getSelection returns null when no tab is selected, and other tab kinds are not
            // search tabs; instanceof skips both, so refreshResults runs only on a search tab.
            if (currentTab instanceof TabItemSearch) {
                final TabItemSearch tabView = (TabItemSearch) currentTab;
                tabView.refreshResults();
            }
        }
        return OperationResult.success();
    }
}
