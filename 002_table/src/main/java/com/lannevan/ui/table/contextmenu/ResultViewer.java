package com.lannevan.ui.table.contextmenu;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.ViewerOptions;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.functor.view.result.container.ResultContainer;
import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.columns.JobQueue;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A viewer showing the result rows of a tab item.
 *
 */
public interface ResultViewer extends ResultContainer {
    
    /**
     * Sets the search model for the viewer
     *
     * @param searchModel The search model to set
     */
    void setSearchModel(TabItemSearchModel searchModel);

    /**
     * Attaches the viewer to a parent widget
     *
     * @param parent The parent composite to attach to
     */
    void attach(Composite parent);
    
    /**
     * Reloads the viewer content
     */
    void reload();

    /**
     * Resets the viewer to its initial state
     */
    void reset();

    /**
     * Handles a filter event
     *
     * @param type The filter event type
     */
    @Override
    public void onFilterEvent(FilterEventType type);

    /**
     * Sets a filter on the viewer
     *
     * @param filter The filter string
     * @param clear Whether to clear existing filters
     */
    void setFilter(String filter, boolean clear);

    /**
     * Returns the actual SWT control for this viewer
     *
     * @return The SWT control
     */
    @Override
    Control getControl();

    /**
     * Returns the index of the first visible row
     *
     * @return The first row index
     */
    int getFirstRow();
    
    /**
     * Returns the index of the last visible row
     *
     * @return The last row index
     */
    int getLastRow();

    /**
     * Returns the number of selected rows
     *
     * @return The count of selected rows
     */
    int getSelectedCount();

    /**
     * Selects a specific row
     *
     * @param row The row index to select
     */
    void selectRow(int row);
    
    /**
     * Scrolls to show a specific row
     *
     * @param row The row index to scroll to
     */
    void scrollToRow(int row);
    
    /**
     * Returns the currently selected row
     *
     * @return The selected row
     */
    TableRow getSelectedRow();

    /**
     * Returns all rows in the viewer
     *
     * @return Array of all rows
     */
    TableRow[] getRows();
    
    /**
     * Adds a row to the viewer
     *
     * @param row The row to add
     */
    void addRow(TableRow row);

    /**
     * Adds multiple rows to the viewer
     *
     * @param rows The rows to add
     * @throws TableModelException If there's an error adding the rows
     */
    void addRows(TableRow... rows) throws TableModelException;

    /**
     * Registers with the viewer component
     *
     * @param component The component to register
     */
    void attachComponent(DataModelViewerComponent component);
    
    /**
     * Returns the current dataset
     *
     * @return The current dataset
     */
    DataSet getDataSet();
    
    /**
     * Sets the dataset for the viewer
     *
     * @param dataSet The dataset to set
     */
    void setDataSet(DataSet dataSet);

    /**
     * Adds a listener for SWT events
     *
     * @param listener The listener to add
     */
    void addListener(Listener listener);

    /**
     * Removes a listener for SWT events
     *
     * @param listener The listener to remove
     */
    void removeListener(Listener listener);
    
    /**
     * Adds a visibility listener to the viewer
     *
     * @param listener The listener to add
     */
    void addVisibilityListener(ShowHideListener listener);
    
    /**
     * Removes a visibility listener from the viewer
     *
     * @param listener The listener to remove
     */
    void removeVisibilityListener(ShowHideListener listener);

    
    // Selection listener methods

    /**
     * Adds a selection listener
     *
     * @param listener The selection listener to add
     */
    void addSelectionListener2(SelectionListener listener);
    
    /**
     * Removes a selection listener
     *
     * @param listener The selection listener to remove
     */
    void removeSelectionListener2(SelectionListener listener);
    
    // Widget selection listener methods

    /**
     * Adds a widget selection listener
     *
     * @param listener The widget selection listener to add
     */
    void addWidgetSelectionListener(SelectionListener listener);
    
    /**
     * Removes a widget selection listener
     *
     * @param listener The widget selection listener to remove
     */
    void removeWidgetSelectionListener(SelectionListener listener);

    // Mouse wheel listener methods

    /**
     * Adds a mouse wheel listener
     *
     * @param listener The mouse wheel listener to add
     */
    void addMouseWheelListener(MouseWheelListener listener);
    
    /**
     * Removes a mouse wheel listener
     *
     * @param listener The mouse wheel listener to remove
     */
    void removeMouseWheelListener(MouseWheelListener listener);

    /**
     * Checks if a row is currently visible
     *
     * @param row The row index to check
     * @return true if the row is visible, false otherwise
     */
    boolean isRowVisible(int row);
    
    /**
     * Returns the total count of rows
     *
     * @return The total row count
     */
    int getTotalCount();
    
    /**
     * Sets the page size for paging
     *
     * @param pageSize The page size to set
     */
    void setPageSize(int pageSize);

    /**
     * Sets the job queue for background operations
     *
     * @param jobQueue The job queue to set
     */
    void setJobQueue(JobQueue jobQueue);

    /**
     * Checks if the viewer has rows
     *
     * @return true if the viewer has rows, false otherwise
     */
    boolean hasRows();
    
    /**
     * Sets the busy state of the viewer
     *
     * @param busy Whether the viewer is busy
     */
    void setBusy(boolean busy);
    
    /**
     * Sets the busy state with a runnable
     *
     * @param busy Whether the viewer is busy
     * @param cancelRunner The runnable to pass along
     */
    void setBusyWith(boolean busy, Runnable cancelRunner);
    
    /**
     * Checks if the viewer has loaded
     *
     * @return true if the viewer has loaded, false otherwise
     */
    boolean isLoaded();
    
    /**
     * Clears the current selection
     */
    void clearSelection();
    
    /**
     * Selects all rows
     */
    void selectAll();
    
    /**
     * Checks if the viewer has a filter applied
     *
     * @return true if a filter is applied, false otherwise
     */
    boolean hasFilter();

    ViewerOptions getView();

    void setView(ViewerOptions view);

    /* The result container members, by the names of the viewers. */

    @Override
    default void refresh() {
        reload();
    }

    @Override
    default int getItemCount() {
        return getDataSet() == null ? 0 : getDataSet().getCount();
    }

    @Override
    default ViewerOptions getViewerOptions() {
        return getView();
    }

    @Override
    default void setViewerOptions(final ViewerOptions options) {
        setView(options);
    }

    /** Active while its control is shown. */
    @Override
    default boolean isActive() {
        final Control control = getControl();
        return control != null && !control.isDisposed() && control.isVisible();
    }

    @Override
    default void clear() {
        clearSelection();
    }
}
