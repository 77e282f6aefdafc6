/*
 * Adds findSearchTab for handlers that act on one search tab. With an ActionEvent, its data is
 * used if it is a TabItemSearch and otherwise null is returned, with no fallback. Without an
 * event, the selected tab of the active main tab folder is used if it is a search tab.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.text.result.ActionEvent;

import org.eclipse.swt.custom.CTabItem;

public abstract class SearchTabHandler2 extends BaseSearchHandler {
    public SearchTabHandler2() {
    }

    TabItemSearch findSearchTab(ActionEvent actionEvent) {
        if (actionEvent != null) {
            Object data = actionEvent.getData();
            if (data != null && data instanceof TabItemSearch) {
                return (TabItemSearch)data;
            }
        } else {
            MainTabFolder tabFolder = MainTabFolder.getActive();
            CTabItem activeTab = tabFolder.getSelection();
            if (activeTab instanceof TabItemSearch) {
                return (TabItemSearch)activeTab;
            }
        }

        return null;
    }
}
