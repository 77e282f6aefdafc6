/*
 * Installs an erase listener that gives the rows of a disabled table the system's disabled
 * foreground color.
 */
package com.lannevan.ui.c.e.c.a.a;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;

/**
 * Draws the rows of a disabled table greyed.
 */
public final class DisabledTableRenderer {

   private DisabledTableRenderer() {
   }

   public static void install(Table table) {
      table.addListener(SWT.EraseItem, event -> {
         // Runs on every row erase, so the color follows the table's current enabled state. The
         // foreground is set on the event's GC before the row is drawn.
         if (!table.getEnabled()) {
            event.gc.setForeground(table.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
         }
      });
   }
}
