package com.lannevan.ui.handlers;

import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.functor.a.a.ProgressControllerImpl;
import com.lannevan.ui.functor.search.SearchController;
import com.lannevan.ui.functor.results.TailController;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * handler that searches the currently open tabs for search tabs, and for each one whose search is actually running,
 * the search or tail is stopped
 */
public class CloseSearchTabsHandler extends BaseSearchHandler {

    private static final String searchTabKey = decode("");

    /** {@inheritDoc} */
    @Override
    public OperationResult runCommand(final ExecutionEvent event, final ActionEvent action) throws ExecutionException {
        for (final ItemModel itemModel : WorkbenchUtils.getOpenTabKeys()) {
            if (itemModel instanceof TabItemSearchModel) {
                final TabItemSearchModel tabModel = (TabItemSearchModel) itemModel;
                if (tabModel.getFilterModel().isRunning()) {
                    // get the button that is associated with this search and check it's text
                    final SearchTailButtonModel buttonModel = tabModel.getSearchTailButton();
                    if (buttonModel.getText().equals(searchTabKey)) {
                        ApplicationRegistry.getBean(SearchController.class).stopSearch(tabModel);
                    } else {
                        ApplicationRegistry.getBean(TailController.class).stopTail(tabModel);
                    }
                    // cancel the search immediately
                    final CancellationToken state = buttonModel.getState();
                    final ProgressControllerImpl progressController = ApplicationRegistry
                            .getBean(ProgressControllerImpl.class);
                    progressController.stopMonitoring(state);
                }
            }

        }
        return OperationResult.success();
    }

    /**
     * looks through all the search tabs and determines if there is one that is actively searching
     *
     * @return true if there is an active search
     */
    public static boolean hasActiveSearch() {
        for (final ItemModel itemModel : WorkbenchUtils.getOpenTabKeys()) {
            if (itemModel instanceof TabItemSearchModel) {
                final TabItemSearchModel tabModel = (TabItemSearchModel) itemModel;
                if (tabModel.getFilterModel().isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** decodes the xor-encoded string constants of this class */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
