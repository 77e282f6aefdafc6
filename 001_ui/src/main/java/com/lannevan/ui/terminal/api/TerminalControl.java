package com.lannevan.ui.terminal.api;

import com.lannevan.ui.terminal.control.model.core.CellRange;
import com.lannevan.ui.terminal.control.model.core.ConnectionState;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;

public interface TerminalControl {
  boolean isConnected();

  /**
   * Gets the terminal control's content (a <code>Control</code>).
   * 
   * @return the terminal control's content
   */
  Control getContentControl();

  /**
   * Gets the terminal control's text control.
   * 
   * @return the terminal control's text control
   */
  Control getTextControl();

  /**
   * Gets the terminal control's title.
   * 
   * @return the terminal control's title
   */
  String getTitle();

  /**
   * Disconnects the terminal control's data source.
   */
  void disconnect();

  /**
   * Sets the font for this terminal control.
   * 
   * @param font
   *          the font for this terminal control
   */
  void setFont(Font font);

  void setWrapLines(final boolean isWrap);

  void setColors(final RGB foreground, final RGB background);
  
  void setCursorVisible(final boolean isVisible);

  void beginSelection();

  int getLineCount();

  Clipboard getClipboard();

  void scrollToBottom();

  void pasteText();

  boolean sendText(final String selText);

  void copySelection();

  boolean isSelectionEmpty();

  String getSelectedText();

  ConnectionState getSelection();

  void scrollToLine(final int line);

  CellRange getVisibleRange();

  void clearScreen();

  boolean isScrollLocked();
  
  void setBackground(final RGB background);

  void setReadOnly(final boolean readOnly);
  
  boolean isEditable();
  
  boolean isFocused();

  Font getFont();

  void showContextMenu();
  
  void sendCharacter(char ascii);
}
