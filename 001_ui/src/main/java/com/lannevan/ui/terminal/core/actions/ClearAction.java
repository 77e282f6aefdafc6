/*
 * Popup-menu action that empties the terminal's screen and scrollback. It is enabled while there
 * is at least one history line or non-blank screen row.
 */
package com.lannevan.ui.terminal.core.actions;

import com.lannevan.ui.terminal.impl.TerminalControlImpl;

/**
 * Clears the screen and the scrollback of the terminal.
 */
public class ClearAction extends TerminalAction {
  public ClearAction(TerminalControlImpl terminal) {
    super(terminal);
    setText("C&lear");
  }

  @Override
  public void run() {
    getTerminal().clearScreen();
  }

  @Override
  public void updateAction(boolean aboutToShow) {
    setEnabled(getTerminal().getLineCount() > 0);
  }
}
