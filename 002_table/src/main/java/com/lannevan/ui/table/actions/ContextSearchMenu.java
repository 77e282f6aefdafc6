/*
 * Builds a submenu holding one ApplyFilterAction for each ContextSearchType except ALL_DATA. It
 * then passes the current selection to each action so that it can update its enabled state.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;

public class ContextSearchMenu extends MenuManager {
    /**
     * Kept beside the menu's own contribution list so that updateItems can reach the actions with
     * their concrete type.
     */
    private final List<ApplyFilterAction> items = new ArrayList();

    public ContextSearchMenu(String title, TabItemSearchModel searchModel, ProfileTransformer transformer) {
        super(title, ImageConstants.getDescriptor(ImageConstants.CONTEXT_SEARCH), null);
        for (ContextSearchType filterType : ContextSearchType.ALL_TYPES) {
            // ALL_DATA is skipped. Every other type in ALL_TYPES gets one action, which is added
            // to items and to the menu in the same order.
            if (filterType != ContextSearchType.ALL_DATA) {
                ApplyFilterAction action = new ApplyFilterAction(searchModel, filterType, transformer);
                this.items.add(action);
                add(action);
            }
        }
    }

    /**
     * Call this with the current selection before the menu is shown. Each action decides its own
     * enablement from the array.
     */
    public void updateItems(ResultEntry[] entry) {
        for (ApplyFilterAction item : this.items) {
            item.updateEnablement(entry);
        }
    }
}
