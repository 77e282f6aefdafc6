/*
 * Holds the program's shared SWT colours as static fields, created once when the class loads.
 * Several fields are aliases of another field and refer to the very same Color object. Helpers
 * either create new Color objects from components, or look up system colours owned by the display.
 * Colours also convert to and from preference text: parsing goes through ColorParser into an SWT
 * RGB, and formatting writes the components comma-separated.
 */
package com.lannevan.ui.labels;

import com.lannevan.ui.common.color.ColorParser;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT colours and conversions between colours and their preference text {@code "r,g,b"}.
 */
public final class ColorPalette {

    /**
     * Every constant here is built when the class is first used, with the device-less Color
     * constructor.
     */
    public static final Color FOREGROUND = rgb(0, 0, 0);
    public static final Color BACKGROUND = rgb(255, 255, 255);
    public static final Color BORDER = rgb(190, 190, 190);
    public static final Color CONTENT_BACKGROUND = rgb(255, 255, 255);
    public static final Color HEADER_BACKGROUND = rgb(235, 240, 248);
    public static final Color HIGHLIGHT = rgb(255, 250, 170);
    public static final Color SELECTED_HIGHLIGHT = rgb(255, 200, 90);
    public static final Color SEARCH_HIGHLIGHT = rgb(255, 235, 120);
    public static final Color TOOLTIP_BACKGROUND = rgb(255, 255, 225);
    public static final Color MESSAGE_BAR_BACKGROUND = rgb(250, 220, 215);
    public static final Color FEEDBACK_BAR_BACKGROUND = rgb(220, 240, 210);
    public static final Color ODD_ROW_COLOR = rgb(255, 255, 255);
    public static final Color EVEN_ROW_COLOR = rgb(242, 245, 250);
    /**
     * These aliases, like those below, reuse existing instances instead of creating new colours.
     */
    public static final Color ODD_ROW_BACKGROUND = ODD_ROW_COLOR;
    public static final Color EVEN_ROW_BACKGROUND = EVEN_ROW_COLOR;

    public static final Color headerBackground = HEADER_BACKGROUND;
    public static final Color tooltipForeground = FOREGROUND;
    public static final Color tooltipBackground = TOOLTIP_BACKGROUND;
    public static final Color subTooltipBackground = rgb(245, 245, 235);
    public static final Color statusForeground = rgb(70, 70, 70);
    public static final Color searchHighlight = SEARCH_HIGHLIGHT;
    public static final Color neutralBackground = BACKGROUND;
    public static final Color labelForeground = rgb(0, 0, 160);
    public static final Color indicatorColor = rgb(60, 120, 215);
    public static final Color highlightBackground = rgb(225, 235, 250);
    public static final Color errorColor = rgb(255, 210, 210);
    public static final Color errorBackground = errorColor;

    private ColorPalette() {
    }

    /**
     * Each call creates a fresh Color object, even for equal components.
     */
    public static Color rgb(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public static Color getColor(int red, int green, int blue) {
        return rgb(red, green, blue);
    }

    /** @param swtColorId an {@code SWT.COLOR_*} constant */
    public static Color getColor(int swtColorId) {
        // Display.getCurrent() is null off the UI thread, so the default display supplies the
        // system colour instead.
        Display display = Display.getCurrent();
        return (display != null ? display : Display.getDefault()).getSystemColor(swtColorId);
    }

    public static Color getSystemColor(int swtColorId) {
        return getColor(swtColorId);
    }

    public static Color getLabelColor(int swtColorId) {
        return getColor(swtColorId);
    }

    /** @return the colour of the text, or {@code null} when it is blank */
    public static Color toColor(String text) {
        RGB rgb = parseRgb(text);
        // A null parse result gives null rather than a colour.
        return rgb == null ? null : new Color(rgb);
    }

    public static Color getColor(String text) {
        return toColor(text);
    }

    public static RGB parseRgb(String text) {
        // ColorParser yields an AWT colour, whose red, green and blue components are copied into
        // an SWT RGB. A null parser result gives null.
        java.awt.Color color = new ColorParser(text).toColor();
        return color == null ? null : new RGB(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static String formatRgb(RGB rgb) {
        // For example, RGB(255, 200, 90) becomes "255,200,90". A null input gives null.
        return rgb == null ? null : rgb.red + "," + rgb.green + "," + rgb.blue;
    }

    public static String toText(RGB rgb) {
        return formatRgb(rgb);
    }
}
