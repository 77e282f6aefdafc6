package com.lannevan.ui.colors;

import org.eclipse.swt.graphics.Color;

/**
 * Colours of the application theme.
 */
public enum ThemeColor {
    /** Background of a required field that is still empty. */
    FIELD_BACKGROUND_REQUIRED(255, 250, 205);

    private final Color color;

    ThemeColor(int red, int green, int blue) {
        this.color = new Color(red, green, blue);
    }

    public Color getColor() {
        return color;
    }
}
