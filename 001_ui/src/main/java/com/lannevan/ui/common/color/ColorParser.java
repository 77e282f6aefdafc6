package com.lannevan.ui.common.color;

import java.awt.Color;

/**
 * Parses a colour text, either {@code "r,g,b"} (the JFace preference form) or {@code "#rrggbb"}.
 */
public class ColorParser {

    private final String text;

    public ColorParser(String text) {
        this.text = text;
    }

    /**
     * @return the colour, or {@code null} when the text is blank
     * @throws IllegalArgumentException when the text is no colour
     */
    public Color toColor() {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return null;
        }
        try {
            if (value.startsWith("#") && value.length() == 7) {
                return new Color(Integer.parseInt(value.substring(1), 16));
            }
            String[] parts = value.split(",");
            if (parts.length == 3) {
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Not a colour: " + text, e);
        }
        throw new IllegalArgumentException("Not a colour: " + text);
    }
}
