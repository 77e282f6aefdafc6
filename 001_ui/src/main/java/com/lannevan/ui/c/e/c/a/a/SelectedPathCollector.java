/*
 * Copies the table's checked paths into the model's excluded paths. It then sets the "select all"
 * state by comparing the checked count with the number of readable rows, and refreshes the item
 * states last.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.fileselector.table.FilesSelectorTable;

import java.util.List;

import org.eclipse.swt.widgets.TableItem;

/**
 * Takes the checked files of a table into the selection model and updates the "select all" box and the actions.
 */
class SelectedPathCollector {

   private final LocationSelectionModel model;
   private final FileSelectorComponent.SelectionManager selectionManager;
   private final FileSelectorComponent.ItemStateUpdater stateUpdater;

   SelectedPathCollector(LocationSelectionModel model, FileSelectorComponent.SelectionManager selectionManager,
         FileSelectorComponent.ItemStateUpdater stateUpdater) {
      this.model = model;
      this.selectionManager = selectionManager;
      this.stateUpdater = stateUpdater;
   }

   void collectCheckedPaths(FilesSelectorTable table) {
      List<FileSystemPath> checked = table.getCheckedPaths();
      // Clearing and then adding replaces the old contents, so unchecked paths drop out.
      model.getExcludedPaths().clear();
      model.getExcludedPaths().addAll(checked);

      int readable = 0;
      for (TableItem item : table.getTable().getItems()) {
         if (NotReadableFileSelectionBlocker.isSelectable(item)) {
            readable++;
         }
      }
      // With 3 readable rows and 3 checked, this gives true. With 0 readable rows it gives false
      // even though nothing is checked, so an empty table never shows as all selected.
      selectionManager.setAllSelected(readable > 0 && checked.size() == readable);
      stateUpdater.update();
   }
}
