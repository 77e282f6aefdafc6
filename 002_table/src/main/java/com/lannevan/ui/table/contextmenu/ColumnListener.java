package com.lannevan.ui.table.contextmenu;

import java.util.List;

/**
 * Listener notified when the columns change.
 */
public interface ColumnListener {
    
    /**
     * Called after the columns have changed
     *
     * @param allColumns The list of all columns
     */
    public void columnsChanged(List<String> allColumns);

}
