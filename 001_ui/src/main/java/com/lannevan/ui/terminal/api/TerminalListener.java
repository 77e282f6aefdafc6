package com.lannevan.ui.terminal.api;

import com.lannevan.ui.terminal.control.model.core.ConnectionState;

/**
 * Receives notifications from a terminal control.
 */

public interface TerminalListener {
  void selectionChanged(final ConnectionState connectionState);

  void textReceived(final String text);
}
