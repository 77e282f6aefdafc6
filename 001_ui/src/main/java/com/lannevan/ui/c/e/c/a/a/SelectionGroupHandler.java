/*
 * A selection listener for the file table. When the combo is in group mode and one row is
 * selected, it turns that file's name into a name pattern and sets it as the model's name text.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.fileselector.table.FilesSelectorTable;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;

/**
 * In group mode a file chosen in the table gives the name pattern of the group: its numbers
 * (counters, dates of rotated logs) become wildcards.
 */
class SelectionGroupHandler implements SelectionListener {

   private final FilesSelectorTable table;
   private final Combo selectionCombo;
   private final LocationSelectionModel model;

   SelectionGroupHandler(FilesSelectorTable table, Combo selectionCombo, LocationSelectionModel model) {
      this.table = table;
      this.selectionCombo = selectionCombo;
      this.model = model;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      // Does nothing in file mode or when zero or several rows are selected.
      if (selectionCombo.getSelectionIndex() != SelectionType.SELECTION_GROUP.getIndex()
            || table.getTable().getSelectionCount() != 1) {
         return;
      }
      Object data = table.getTable().getSelection()[0].getData();
      if (data instanceof FileSystemPath) {
         model.setNameText(groupPattern(((FileSystemPath) data).getFileName()));
      }
   }

   @Override
   public void widgetDefaultSelected(SelectionEvent event) {
      // A default selection, such as a double-click, is handled like a plain selection.
      widgetSelected(event);
   }

   /**
    * Each run of digits becomes one "*": "server.3.log" gives "server.*.log", and
    * "app-2024-01.log" gives "app-*-*.log". A name with no digits, such as "app.log", gets a
    * trailing "*" and becomes "app.log*".
    */
   static String groupPattern(String fileName) {
      String pattern = fileName.replaceAll("[0-9]+", "*");
      return pattern.equals(fileName) ? fileName + "*" : pattern;
   }
}
