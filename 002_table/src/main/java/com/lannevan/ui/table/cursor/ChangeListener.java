package com.lannevan.ui.table.cursor;

/**
 * Simple listener called on cursor's change.
 * 
 */
public interface ChangeListener {
    /**
     * Called on change.
     */
    void onChange();

}
