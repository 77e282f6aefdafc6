package com.lannevan.ui.functor.view.result.container;

import com.lannevan.ui.functor.view.SearchTailComposite;
import com.lannevan.ui.functor.view.ViewLifecycle;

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
   void setContentProvider2(FilterEventType changeEvent);

   /**
    * Refreshes the viewer.
    *
    */
   void refresh2();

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
   int getSelectionIndex();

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
   ViewLifecycle getFilterModel();

   /**
    * Sets the filter model.
    *
    * @param filterModel
    *           The model
    */
   void setFilterModel(ViewLifecycle filterModel);

   /**
    * Sets the view listener.
    *
    * @param listener
    *           The listener
    */
   void setViewListener(SearchTailComposite listener);

   /**
    * Returns <code>true</code> if empty.
    *
    * @return <code>true</code> if empty
    */
   boolean isEmpty();
}
