package com.lannevan.ui.common.util;

import com.lannevan.ui.labels.WorkbenchUtils;

/**
 * Precondition of actions that open a new search tab.
 */
public final class ActionPrecondition {

    private ActionPrecondition() {
    }

    /** @return whether one more search tab may be opened */
    public static boolean isSatisfied() {
        return WorkbenchUtils.canOpenSearchTab();
    }
}
