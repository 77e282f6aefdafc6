package com.lannevan.ui.functor.view.result.container;

import com.lannevan.ui.functor.view.SearchTailComposite;
import com.lannevan.ui.functor.view.ViewLifecycle;
import com.lannevan.ui.functor.view.ViewerOptions;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Control;

/**
 * Interface for classes that hold result sets.
 *
 */
public interface ResultContainer {

   /**
    * Returns the SWT control.
    *
    * @return The control
    */
   Control getControl();

   /**
    * Refreshes the contents.
    *
    * @param changeEvent
    *           The data change event.
    */
   default void setContentProvider2(FilterEventType changeEvent) {
      onFilterEvent(changeEvent);
   }

   /**
    * Refreshes the viewer.
    *
    */
   default void refresh2() {
      refresh();
   }

   /**
    * Clears the result set.
    *
    */
   void clear();

   /**
    * Returns the sorter for this result container.
    *
    * @return The sorter.
    */
   ViewerSorter getSorter();

   /**
    * Returns the selection index.
    *
    * @return The selection index.
    */
   default int getSelectionIndex() {
      return getItemCount();
   }

   /**
    * Adds a filter to the viewer.
    *
    * @param filter
    *           The filter.
    */
   void addFilter(ViewerFilter filter);

   /**
    * Returns the attached filter model.
    *
    * @return The filter model.
    */
   default ViewLifecycle getFilterModel() {
      return getViewerOptions();
   }

   /**
    * Sets the filter model.
    *
    * @param filterModel
    *           The model
    */
   default void setFilterModel(ViewLifecycle filterModel) {
      setViewerOptions((ViewerOptions) filterModel);
   }

   /**
    * Sets the view listener.
    *
    * @param listener
    *           The listener
    */
   default void setViewListener(SearchTailComposite listener) {
   }

   /**
    * Returns <code>true</code> if empty.
    *
    * @return <code>true</code> if empty
    */
   default boolean isEmpty() {
      return isActive();
   }

   /*
    * The table views (002_table) know the members above by other names. Each pair calls the other: an
    * implementation overrides one name of each pair.
    */

   default void onFilterEvent(FilterEventType changeEvent) {
      setContentProvider2(changeEvent);
   }

   default void refresh() {
      refresh2();
   }

   default int getItemCount() {
      return getSelectionIndex();
   }

   default ViewerOptions getViewerOptions() {
      return (ViewerOptions) getFilterModel();
   }

   default void setViewerOptions(ViewerOptions options) {
      setFilterModel(options);
   }

   default boolean isActive() {
      return isEmpty();
   }
}
