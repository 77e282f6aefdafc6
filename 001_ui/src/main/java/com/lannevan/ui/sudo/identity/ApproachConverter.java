/*
 * Base for the data-binding converters between identity-change modes and sudo approaches.
 * Subclasses pass their from and to types to the Converter constructor, then call checkType before
 * casting, so a wrong input type fails with a formatted assertion message rather than a
 * ClassCastException.
 */
package com.lannevan.ui.sudo.identity;

import org.eclipse.core.databinding.conversion.Converter;
import org.springframework.util.Assert;

public abstract class ApproachConverter extends Converter
{
  private static final String typeMismatchMessage = decode("");
  
  ApproachConverter(Object fromType, Object toType)
  {
    super(fromType, toType);
  }
  
  /**
   * Compares exact classes, so a subclass of the from type is rejected while null passes through.
   * Spring's Assert.isTrue throws IllegalArgumentException on a mismatch.
   */
  void checkType(Object fromObject)
  {
    if (fromObject != null) {
      Assert.isTrue(fromObject.getClass() == getFromType(), String.format(typeMismatchMessage, new Object[] { fromObject.getClass(), getFromType() }));
    }
  }
  
  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 103;
          break;
        case 1:
          mask = 32;
          break;
        case 2:
          mask = 126;
          break;
        case 3:
          mask = 71;
          break;
        default:
          mask = 59;
          break;
      }
      chars[index] = (char)(chars[index] ^ mask);
      index++;
    }
    return new String(chars).intern();
  }
}
