/*
 * Popup-menu action that selects the whole widget text. It is enabled while there is at least one
 * history line or non-blank screen row.
 */
package com.lannevan.ui.terminal.core.actions;

import com.lannevan.ui.terminal.impl.TerminalControlImpl;

/**
 * Selects all text of the terminal.
 */
public class SelectAllAction extends TerminalAction {
  public SelectAllAction(TerminalControlImpl terminal) {
    super(terminal);
    setText("Select &All");
  }

  @Override
  public void run() {
    getTerminal().selectAll();
  }

  @Override
  public void updateAction(boolean aboutToShow) {
    setEnabled(getTerminal().getLineCount() > 0);
  }
}
