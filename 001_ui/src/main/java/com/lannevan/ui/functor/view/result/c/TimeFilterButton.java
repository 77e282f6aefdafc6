/*
 * Toolbar item whose checked state and image show whether the filter model holds a time frame. A
 * listener on the model keeps the item in step and is removed when the toolbar is disposed.
 * Clicking opens a popup that starts from the current time frame and writes its result back to the
 * model.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.colors.ToolBarButtonMaker;
import com.lannevan.ui.functor.model.SearchFilterModel;
import com.lannevan.ui.functor.view.a.TimeFilterPopup;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class TimeFilterButton {

  private final ToolBar toolBar;
  private final ToolItem button;
  private final SearchFilterModel filterStore;

  TimeFilterButton(ToolBar toolBar, SearchFilterModel resultListController) {
    this.toolBar = toolBar;
    this.filterStore = resultListController;
    // The item must exist before initListeners and refreshState run, because both of them use it.
    this.button = ToolBarButtonMaker.createActionItem(toolBar, tooltip, ImageConstants.bQ,
            () -> openFilterPopup());

    initListeners();
    refreshState();
  }

  private void initListeners() {
    final ValueListener<SearchFilterModel> listener = (valueObject) -> refreshState();
    filterStore.addFilterListener(listener);

    // Removing the listener on dispose stops the model from calling refreshState on a disposed
    // item.
    toolBar.addDisposeListener((event) -> filterStore.removeFilterListener(listener));
  }

  private void openFilterPopup() {
    refreshState();

    TimeFilterPopup filterPopup =
            new TimeFilterPopup(filterStore.getTimeFrame(), toolBar, button);
    filterPopup.setPositionStyle(SWT.DEFAULT);

    int selection = filterPopup.open();
    // Only a return value of 3 leaves the model as it is. Any other value replaces the time frame
    // with the popup's.
    if (selection != 3) {
      filterStore.setTimeFrame(filterPopup.getTimeFrameFilter());
    }
  }

  private void refreshState() {
    // A null time frame means no time filter, so the item is unchecked and shows bQ. Otherwise it
    // is checked and shows bR.
    boolean selection = filterStore.getTimeFrame() != null;

    this.button.setSelection(selection);
    this.button.setImage(selection ? ImageConstants.bR : ImageConstants.bQ);
  }

  private static final String tooltip = "".intern();
}
