/*
 * Vetoes the check or selection of rows whose data is not a readable FileSystemPath. isSelectable
 * holds the rule and is also used by the mouse handler and the path collector.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.core.api.data.FileSystemPath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Keeps files that cannot be read from being checked or selected.
 */
final class NotReadableFileSelectionBlocker {

   private NotReadableFileSelectionBlocker() {
   }

   static void install(Table table) {
      table.addListener(SWT.Selection, event -> {
         if (event.item instanceof TableItem && !isSelectable((TableItem) event.item)) {
            TableItem item = (TableItem) event.item;
            // A check-box event undoes the check. Any event on a blocked row also drops it from
            // the selection.
            if (event.detail == SWT.CHECK) {
               item.setChecked(false);
            }
            table.deselect(table.indexOf(item));
            // Setting doit to false flags the event as refused for the listeners that run after
            // this one.
            event.doit = false;
         }
      });
   }

   static boolean isSelectable(TableItem item) {
      // Rows with no data, or with data that is not a FileSystemPath, count as not selectable.
      return item.getData() instanceof FileSystemPath && ((FileSystemPath) item.getData()).isReadable();
   }
}
