package com.lannevan.ui.table.contextmenu;

/**
 * A listener interface for when a view becomes visible or hidden.
 */
public interface ShowHideListener {

    /**
     * Called when a view becomes visible.
     */
    void onShow();

    /**
     * Called when a view is hidden.
     */
    void onHide();
}
