/*
 * Starts tailing the search on the tab selected in the combined view's tab folder, passing that
 * tab's model to the tail controller from the application registry. Nothing happens unless the
 * active part is that view and the selected tab carries a search model.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.functor.results.TailController;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * handler that starts tailing the search of the selected tab
 */
public class TailActiveSearchHandler extends BaseSearchHandler {

    /** {@inheritDoc} */
    @Override
    public OperationResult runCommand(final ExecutionEvent event, final ActionEvent action) throws ExecutionException {
        final IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
                .getActivePart();
        if ((activePart != null) && (activePart instanceof CombinedView)) {
            final CTabFolder tabFolder = ((CombinedView) activePart).getTabFolder();
            // get the CTabItem
            final CTabItem currentTab = tabFolder.getSelection();
            ItemModel tabKey = null;
            // A null selection or a tab of another kind fails instanceof, which leaves tabKey null
            // so the next check skips the start.
            if (currentTab instanceof BaseTabItem) {
                tabKey = ((BaseTabItem) currentTab).getTabKind();
            }
            if (tabKey instanceof TabItemSearchModel) {
                final TabItemSearchModel tabModel = (TabItemSearchModel) tabKey;
                // Only starting is done here; stopping goes through the close handlers, which
                // choose between search and tail by button text.
                ApplicationRegistry.getBean(TailController.class).startTail(tabModel);
            }
        }
        return OperationResult.success();
    }
}
