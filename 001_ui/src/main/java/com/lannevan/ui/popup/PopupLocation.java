/*
 * Registers one popup position per platform in the shared PlatformSizes instance when the class
 * loads, and reads it back on demand. The static block builds the registry key once. getPosition
 * looks up that same key, so both rely on the block having run first.
 */
package com.lannevan.ui.popup;

import com.lannevan.ui.events.Platform;
import com.lannevan.ui.events.PlatformSizes;

import org.eclipse.swt.graphics.Point;

/**
 * Holds the platform-specific popup position
 * <p>
 */
public class PopupLocation {

  private static final String className = PopupLocation.class.getName();
  private static final String registryKey;
  private static final PlatformSizes registry;

  static {
    StringBuilder builder = new StringBuilder(className);
    String text = decode("");
    // The key is this class's fully qualified name followed by the decoded suffix, so it stays
    // fixed for the life of the class.
    registryKey = builder.append(text).toString();

    // Create the "registry"
    registry = PlatformSizes.getInstance();
    // The win32 and cocoa entries share the key and the numeric arguments and differ only in the
    // final boolean.
    registry.putSizeAt(registryKey, Platform.win32, 0, 1, true);
    registry.putSizeAt(registryKey, Platform.cocoa, 0, 1, false);
  }

  /**
   * Reverses the XOR masking applied to the embedded string.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 107;
          break;
        case 1:
          mask = 48;
          break;
        case 2:
          mask = 28;
          break;
        case 3:
          mask = 54;
          break;
        default:
          mask = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * @return the position
   */
  public static Point getPosition() {
    // The lookup must use exactly the key built in the static block.
    return registry.getSize(registryKey);
  }

}
