/*
 * Immutable pair of int positions whose end is inclusive. Equality and hashing use both fields.
 * toString joins the class name and both ends with two fixed text parts.
 */
package com.lannevan.ui.terminal.impl;

public class Span {
  public Span(final int start, final int end) {
    this.start = start;
    this.end = end;
  }

  public int getStart() {
    return this.start;
  }

  public int getEnd() {
    return this.end;
  }

  public int getLength() {
    // The end is counted, so start 3 and end 5 give 3, start equal to end gives 1, and end one
    // below start gives 0.
    return this.end - this.start + 1;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + formatParts[0] + this.start + formatParts[1] + this.end + "";
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The exact class is compared, so an instance of a subclass never equals a plain Span.
    if (this.getClass() != obj.getClass())
      return false;
    final Span other = (Span) obj;
    if (this.start != other.start)
      return false;
    if (this.end != other.end)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Start 2 and end 3 give 31*(31+2)+3 = 1026; swapping the ends changes the hash.
    result = prime * result + this.start;
    result = prime * result + this.end;
    return result;
  }

  private static final String[] formatParts;
  final int start;
  final int end;

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 93;
          break;
        case 2:
          key = 29;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 43;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }

  static {
    // Filled once when the class loads, before any toString call.
    formatParts = new String[] { decode(""), decode("") };
  }
}
