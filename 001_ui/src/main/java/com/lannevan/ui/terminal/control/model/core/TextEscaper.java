/*
 * Turns text into one printable line for logs. Line breaks, tab, ESC, backslash and the other
 * control characters become backslash escapes, and every other character is copied unchanged.
 */
package com.lannevan.ui.terminal.control.model.core;

/**
 * Makes terminal traffic readable in a log: control characters are written as escapes.
 */
public final class TextEscaper {
  private TextEscaper() {
  }

  public static String escape(String text) {
    // A null text fails here with a NullPointerException.
    StringBuilder result = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '\r':
          result.append("\\r");
          break;
        case '\n':
          result.append("\\n");
          break;
        case '\t':
          result.append("\\t");
          break;
        case '\u001b':
          result.append("\\e");
          break;
        // The backslash is doubled so that an escape this method writes can't be confused with a
        // backslash that was already in the text.
        case '\\':
          result.append("\\\\");
          break;
        default:
          // The remaining C0 controls and DEL become two hex digits, so BEL (7) is written as
          // \x07.
          if (c < ' ' || c == '\u007f') {
            result.append(String.format("\\x%02x", (int) c));
          } else {
            result.append(c);
          }
      }
    }
    return result.toString();
  }
}
