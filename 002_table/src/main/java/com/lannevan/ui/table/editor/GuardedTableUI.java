/*
 * Table UI delegate that brackets each paint call between the guard's beginUpdate and endUpdate,
 * and calls endUpdate even when painting throws.
 */
package com.lannevan.ui.table.editor;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

class GuardedTableUI extends BasicTableUI{

  private final UpdateGuard guard;

  GuardedTableUI(UpdateGuard guard) {
    this.guard = guard;
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    try {
      guard.beginUpdate();
      super.paint(g, c);
    } finally {
      guard.endUpdate();
    }
  }
}
