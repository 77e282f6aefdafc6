/*
 * Opens a new search tab copied from an existing one. When WorkbenchUtils.canOpenSearchTab
 * refuses, an info status is recorded under CREATE_SEARCH_TAB and failure is returned. Otherwise
 * the source tab comes from findSearchTab. Its model is cloned and given its own tail button
 * carrying only the old button's text, the same visible columns and an empty name, then added to
 * the active main tab folder. Success needs both a source tab and a non-null result from addTab.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class NewSearchTabHandler2 extends SearchTabHandler2 {
    /**
     * Status text for the refused case, set in the static initializer.
     */
    private static final String statusMessage;

    public NewSearchTabHandler2() {
    }

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
        if (!WorkbenchUtils.canOpenSearchTab()) {
            StatusController.getInstance().recordEvent(Severity.INFO_FEEDBACK, BookmarkCategory.CREATE_SEARCH_TAB, statusMessage);
            return OperationResult.failure();
        } else {
            TabItemSearch tabItemSearch = this.findSearchTab(actionEvent);
            BaseTabItem item;
            if (tabItemSearch != null) {
                TabItemSearchModel searchTabKindToClone = tabItemSearch.getModel();
                TabItemSearchModel clonedSearchTabKind = searchTabKindToClone.cloneModel();
                SearchTailButtonModel buttonToClone = searchTabKindToClone.getSearchTailButton();
                // A fresh button object replaces the source's, and only its text is carried over,
                // so the two tabs do not share one button model.
                SearchTailButtonModel newButton = new SearchTailButtonModel();
                newButton.setText(buttonToClone.getText());
                clonedSearchTabKind.setSearchTailButton(newButton);
                clonedSearchTabKind.setCustomizedVisibleColumns(searchTabKindToClone.getCustomizedVisibleColumns());
                clonedSearchTabKind.setName("");
                item = MainTabFolder.getActive().addTab(clonedSearchTabKind);

                if (item != null) {
                    return OperationResult.success();
                }
            }

            // Reached when no search tab was found or when addTab returned null.
            return OperationResult.failure();
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each char with one of five keys chosen by its position modulo 5 and interns the
        // result; running it twice restores the input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        statusMessage = decode("");
    }
}
