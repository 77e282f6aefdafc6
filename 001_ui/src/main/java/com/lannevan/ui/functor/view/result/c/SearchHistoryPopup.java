/*
 * Popup listing the texts stored under the local search history type. It fills the hooks of
 * LastAccessPopup: each entry's label is its toString. Choosing an entry copies it into the given
 * text field and puts the caret at its end.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.controller.HistoryStoreController;
import com.lannevan.ui.controller.HistoryType;
import com.lannevan.ui.lastaccess.popup.LastAccessPopup;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class SearchHistoryPopup extends LastAccessPopup {

  private final Text searchField;

  SearchHistoryPopup(Control parent, Text filterText) {
    super(parent, false);
    this.searchField = filterText;
  }

  @Override
  protected String labelFor(Object element) {
    return element.toString();
  }

  @Override
  protected void configureViewer(ListViewer listViewer) {
    // The history is read from the store each time the viewer is set up, so the popup shows the
    // current entries.
    listViewer.setInput(HistoryStoreController.getInstance().getTexts(HistoryType.localsearch));
  }

  @Override
  protected void onSelectionMade(StructuredSelection selection) {
    // With an empty selection the search field is left unchanged.
    if (selection.toArray() == null || selection.toArray().length <= 0) {
      return;
    }

    String text = selection.toArray()[0].toString();
    searchField.setText(text);
    // Putting the selection at the text length leaves the caret after the last character with
    // nothing highlighted, for example at position 5 for "error".
    searchField.setSelection(text.length());
	}
}
