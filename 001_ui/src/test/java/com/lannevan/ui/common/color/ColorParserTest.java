/*
 * Checks that ColorParser reads comma-separated RGB, with spaces around the numbers, and "#rrggbb"
 * hex into the same Color. It also checks that blank text gives null, and that a component above
 * 255 or a colour name throws IllegalArgumentException.
 */
package com.lannevan.ui.common.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class ColorParserTest {

    @Test
    public void parsesPreferenceAndHexForms() {
        assertEquals(new Color(255, 128, 0), new ColorParser(" 255, 128 ,0").toColor());
        assertEquals(new Color(255, 128, 0), new ColorParser("#ff8000").toColor());
        assertNull(new ColorParser(" ").toColor());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsValuesOutOfRange() {
        new ColorParser("256,0,0").toColor();
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsOtherTexts() {
        new ColorParser("red").toColor();
    }
}
