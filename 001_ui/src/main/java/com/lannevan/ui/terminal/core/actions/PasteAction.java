/*
 * Popup-menu action that sends the clipboard's text to the session.
 */
package com.lannevan.ui.terminal.core.actions;

import com.lannevan.ui.terminal.impl.TerminalControlImpl;

import org.eclipse.swt.dnd.TextTransfer;

/**
 * Sends the text of the clipboard to the terminal.
 */
public class PasteAction extends TerminalAction {
  public PasteAction(TerminalControlImpl terminal) {
    super(terminal);
    setText("&Paste");
  }

  @Override
  public void run() {
    getTerminal().pasteText();
  }

  @Override
  public void updateAction(boolean aboutToShow) {
    TerminalControlImpl terminal = getTerminal();
    boolean enabled = terminal.isEditable();
    // The terminal must be editable, meaning connected and not read-only. The clipboard is only
    // inspected when the menu opens; for a key binding, pasteText itself ignores clipboard
    // contents that are not text.
    if (aboutToShow && enabled) {
      Object contents = terminal.getClipboard().getContents(TextTransfer.getInstance());
      enabled = contents instanceof String && !((String) contents).isEmpty();
    }
    setEnabled(enabled);
  }
}
