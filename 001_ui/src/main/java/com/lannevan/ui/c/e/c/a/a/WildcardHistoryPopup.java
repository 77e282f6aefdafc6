/*
 * A history popup over a clearable text field that lists the stored wildcard texts. Choosing an
 * entry sets that text as the location model's name text.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.controller.HistoryStoreController;
import com.lannevan.ui.controller.HistoryType;
import com.lannevan.ui.lastaccess.popup.LastAccessPopup;
import com.lannevan.ui.popup.ClearableText;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The file name patterns used before; choosing one applies it.
 */
class WildcardHistoryPopup extends LastAccessPopup {

   private final LocationSelectionModel model;

   WildcardHistoryPopup(ClearableText text, LocationSelectionModel model) {
      super(text, false);
      this.model = model;
   }

   @Override
   protected String labelFor(Object element) {
      return element.toString();
   }

   @Override
   protected void configureViewer(ListViewer viewer) {
      // The input is the list of wildcard texts as read when the viewer is configured.
      viewer.setInput(HistoryStoreController.getInstance().getTexts(HistoryType.wildcard));
   }

   @Override
   protected void onSelectionMade(StructuredSelection selection) {
      if (!selection.isEmpty()) {
         // Only the first selected element is used, as a string; an empty selection leaves the
         // model unchanged.
         model.setNameText(selection.getFirstElement().toString());
      }
   }
}
