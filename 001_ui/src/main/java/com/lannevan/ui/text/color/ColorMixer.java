package com.lannevan.ui.text.color;

import java.awt.Color;

/**
 * Creates blended colors by mixing source colors with their alpha blending
 * information.
 */
public class ColorMixer {

	/**
	 * Blends two given colors, based on their alpha information.
	 *
	 * @param color1 First Color to blend.
	 * @param color2 Second color to blend.
	 * @return The blended color.
	 */
	public static Color blend(final Color color1, final Color color2) {

		if (color1.equals(color2)) {
			return color1;
		}

		final double ta = color1.getAlpha() + color2.getAlpha();
		final double ra = color1.getAlpha() / ta;
		final double ba = color2.getAlpha() / ta;
		final double r = ra * color1.getRed() + ba * color2.getRed();
		final double g = ra * color1.getGreen() + ba * color2.getGreen();
		final double b = ra * color1.getBlue() + ba * color2.getBlue();
		final double a = Math.max(color1.getAlpha(), color2.getAlpha());

		return new Color((int) r, (int) g, (int) b, (int) a);

	}

	/**
	 * Same as {@link #blend(Color, Color)}.
	 */
	public static Color mix(final Color color1, final Color color2) {
		return blend(color1, color2);
	}

}
