/*
 * Popup-menu action that copies the terminal's selection to the system clipboard.
 */
package com.lannevan.ui.terminal.core.actions;

import com.lannevan.ui.terminal.impl.TerminalControlImpl;

/**
 * Copies the selected terminal text to the clipboard.
 */
public class CopyAction extends TerminalAction {
  public CopyAction(TerminalControlImpl terminal) {
    super(terminal);
    setText("&Copy");
  }

  @Override
  public void run() {
    getTerminal().copySelection();
  }

  @Override
  public void updateAction(boolean aboutToShow) {
    // For a key binding (aboutToShow false) the action stays enabled, because copySelection does
    // nothing on an empty selection. In the open menu it needs a selection.
    setEnabled(!aboutToShow || !getTerminal().isSelectionEmpty());
  }
}
