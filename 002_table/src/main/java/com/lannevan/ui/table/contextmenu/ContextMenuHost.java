package com.lannevan.ui.table.contextmenu;

import java.util.List;

import org.eclipse.swt.widgets.Menu;

/**
 * Interface for classes that can host context menus
 */
public interface ContextMenuHost {

    /**
     * Receives the context menu built for the viewer
     *
     * @param menu The context menu
     */
    public void populateMenu(Menu menu);

    /**
     * Gets the list of visible columns
     *
     * @return List of visible column names
     */
    public List<String> getVisibleColumns();
    
    /**
     * Gets the list of all available columns
     *
     * @return List of all column names
     */
    public List<String> getAllColumns();
    
    /**
     * Checks if a column is visible
     *
     * @param columnIndex The column index to check
     * @return true if the column is visible, false otherwise
     */
    public boolean isColumnVisible(int columnIndex);
    
    /**
     * Sets the visibility of a specific column
     *
     * @param columnName The name of the column
     * @param visible Whether the column should be visible
     */
    public void setColumnVisible(String columnName, boolean visible);
    
    /**
     * Sets the visibility of multiple columns
     *
     * @param columns List of column names to make visible
     */
    public void setVisibleColumns(List<String> columns);
    
    /**
     * Adds a column listener
     *
     * @param listener The listener to add
     */
    public void addListener(ColumnListener listener);
    
    /**
     * Checks if a listener is registered
     *
     * @param listener The listener to check
     * @return true if the listener is registered, false otherwise
     */
    public boolean containsListener(ColumnListener listener);
    
    /**
     * Refreshes all listeners with current column information
     */
    public void refreshListeners();
    
}
