/*
 * Keeps fonts in a JFace FontRegistry by string key and memoizes the Font objects fetched from it
 * in a map. Both structures are created lazily by whichever public method runs first. Once a key
 * has been fetched, later lookups return the cached Font, even after registerAndGetFont puts new
 * font data under that key.
 */
package com.lannevan.ui.colors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public final class FontCache {

    private static FontRegistry fontRegistry = null;
    private static Map<String, Font> fontCache = null;

    private FontCache() {
    }

    /**
     * Enum keys are looked up by the constant's name.
     */
    public static FontDescriptor getDescriptor(Enum<?> key) {
        initialize();
        return fontRegistry.getDescriptor(key.name());
    }

    public static Font getFont(Enum<?> key) {
        return getCachedFont(key.name());
    }

    private static Font getCachedFont(String key) {
        initialize();
        Font font = fontCache.get(key);
        if (font == null) {
            font = fontRegistry.get(key);
            fontCache.put(key, font);
        }
        return font;
    }

    private static void initialize() {
        if (fontRegistry == null) {
            fontRegistry = new FontRegistry();
        }
        if (fontCache == null) {
            fontCache = new HashMap<String, Font>();
        }
    }

    /**
     * Each spec's font data replaces any data already registered under its key, but fonts already
     * cached keep their old Font.
     */
    public static void registerFonts( FontSpec[] fonts) {
        initialize();
        for (FontSpec spec : fonts) {
            fontRegistry.put(spec.getKey(), new FontData[] { spec.getFontData() });
        }
    }

    public static Font registerAndGetFont(FontSpec fontSpec) {
        initialize();
        FontData[] fontData = { fontSpec.getFontData() };
        fontRegistry.put(fontSpec.getKey(), fontData);
        return getCachedFont(fontSpec.getKey());
    }

    public static Font getBoldFont(String fontKey) {
        initialize();
        return fontRegistry.getBold(fontKey);
    }
}
