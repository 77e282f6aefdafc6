package com.lannevan.ui.terminal.core.actions;

import com.lannevan.ui.terminal.impl.TerminalControlImpl;

import org.eclipse.jface.action.Action;

/**
 * Base of the actions of the terminal's popup menu.
 */
public abstract class TerminalAction extends Action {
  private final TerminalControlImpl terminal;

  protected TerminalAction(TerminalControlImpl terminal) {
    this.terminal = terminal;
  }

  protected TerminalControlImpl getTerminal() {
    return terminal;
  }

  /**
   * Enables the action for the terminal's current state.
   *
   * @param aboutToShow true when the menu opens; false enables the action for its key binding
   */
  public abstract void updateAction(boolean aboutToShow);
}
