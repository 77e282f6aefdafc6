package com.lannevan.ui.shared.util;

import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.swt.graphics.Color;

/**
 * Row colours of the result tables.
 */
public final class ColorUtils {

    /** Background of a selected row. */
    public static final Color SELECTED = ColorPalette.rgb(190, 215, 245);
    /** Background of a marked row. */
    public static final Color MARKED = ColorPalette.rgb(255, 240, 170);

    private ColorUtils() {
    }

    public static Color getColor(int swtColorId) {
        return ColorPalette.getColor(swtColorId);
    }

    public static Color parse(String text) {
        return ColorPalette.toColor(text);
    }
}
