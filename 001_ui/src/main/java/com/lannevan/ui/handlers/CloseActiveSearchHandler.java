/*
 * Stops whatever runs on the selected tab when that tab carries a search model. The tab's button
 * text decides whether the search controller or the tail controller stops it. Afterwards the
 * progress controller stops monitoring the button's cancellation token. All three controllers come
 * from the application registry.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.search.SearchController;
import com.lannevan.ui.functor.results.TailController;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * handler that stops the search or tail of the currently selected search tab
 */
public class CloseActiveSearchHandler extends BaseSearchHandler {

    /**
     * Initialized once at class load through decode, then compared with the button text to tell a
     * search from a tail.
     */
    private static final String searchTabKey = decode("");

    /** {@inheritDoc} */
    @Override
    public OperationResult runCommand(final ExecutionEvent event, final ActionEvent action) throws ExecutionException {
        // get the current selected open tab
        final BaseTabItem currentTab = WorkbenchUtils.getSelectedTab();
        ItemModel tabKey = null;
        // instanceof also rejects null when no tab is selected, which leaves tabKey null so the
        // next check skips all work.
        if (currentTab instanceof BaseTabItem) {
            tabKey = ((BaseTabItem) currentTab).getTabKind();
        }
        if (tabKey instanceof TabItemSearchModel) {
            final TabItemSearchModel tabModel = (TabItemSearchModel) tabKey;
            // get the button that is associated with this search and check it's text
            final SearchTailButtonModel buttonModel = tabModel.getSearchTailButton();
            // Equal text routes to the search controller; any other text goes to the tail
            // controller.
            if (buttonModel.getText().equals(searchTabKey)) {
                ApplicationRegistry.getBean(SearchController.class).stopSearch(tabModel);
            } else {
                ApplicationRegistry.getBean(TailController.class).stopTail(tabModel);
            }
            // cancel the search immediately
            final CancellationToken state = buttonModel.getState();
            // Runs after either stop call, so the token leaves monitoring in both branches.
            final ProgressControllerImpl progressController = ApplicationRegistry
                    .getBean(ProgressControllerImpl.class);
            progressController.stopMonitoring(state);
        }
        return OperationResult.success();
    }

    /** decodes the xor-encoded string constants of this class */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Keys cycle by index modulo 5; for example, index 7 gives 7 % 5 = 2 and key 87.
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 82;
                    break;
            }
            // XOR with the same key twice gives back the input char.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
