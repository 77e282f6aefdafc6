/*
 * Mouse handling for selection. A left press focuses the terminal, and a right press opens its
 * menu or pastes in quick copy/paste mode. Releasing the left button with text selected copies
 * that text to the selection clipboard.
 */
package com.lannevan.ui.terminal.impl;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Adapts mouse button events.
 */
class SelectionMouseListener extends MouseAdapter {
  final TerminalControlImpl terminal;

  public void mouseDown(MouseEvent e) {
    // close clears mouseEnabled, so presses do nothing afterwards, while a release can still copy.
    if (terminal.mouseEnabled) {
      if (e.button == 1) {
        terminal.beginSelection();
        return;
      }
      if (e.button == 3)
        terminal.showContextMenu();
    }
  }

  public void mouseUp(MouseEvent e) {
    if (e.button == 1 && terminal.getSelectedText().length() > 0)
      terminal.copySelection(DND.SELECTION_CLIPBOARD);
  }

  SelectionMouseListener(TerminalControlImpl terminal) {
    super();
    this.terminal = terminal;
  }
}
