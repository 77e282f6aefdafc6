package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.ui.fileselector.table.FilesSelectorTable;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * A click on a readable row of the file table checks or unchecks it (besides the check box itself);
 * the checked files are then collected.
 */
class FileSelectorMouseHandler implements Listener {

   private final FilesSelectorTable table;
   private final SelectedPathCollector collector;

   FileSelectorMouseHandler(FilesSelectorTable table, SelectedPathCollector collector) {
      this.table = table;
      this.collector = collector;
   }

   @Override
   public void handleEvent(Event event) {
      TableItem item = table.getTable().getItem(new Point(event.x, event.y));
      if (item != null && NotReadableFileSelectionBlocker.isSelectable(item)) {
         Rectangle textBounds = item.getTextBounds(0);
         if (event.x >= textBounds.x) {
            item.setChecked(!item.getChecked());
         }
      }
      // the check box toggles after the mouse down: collect once it has
      event.display.asyncExec(() -> {
         if (!table.getTable().isDisposed()) {
            collector.collectCheckedPaths(table);
         }
      });
   }
}
