/*
 * Pairs font data with the registry key under which FontCache stores it.
 */
package com.lannevan.ui.colors;

import org.eclipse.swt.graphics.FontData;

public interface FontSpec {

    public FontData getFontData();

    public String getKey();
}
