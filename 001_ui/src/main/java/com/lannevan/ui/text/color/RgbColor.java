package com.lannevan.ui.text.color;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds an RGB color parsed from a comma separated color string.
 */
public class RgbColor {

	private final int red;
	private final int green;
	private final int blue;

	/**
	 * Creates a new RGB color based on the given color string.
	 *
	 * @param colorString The RGB color string.
	 */
	public RgbColor(final String colorString) {

		final String[] parts = StringUtils.split(colorString, ',');
		red = Integer.parseInt(parts[0]);
		green = Integer.parseInt(parts[1]);
		blue = Integer.parseInt(parts[2]);

	}

	/**
	 * Converts this RGB color into an AWT Color.
	 *
	 * @return The AWT color.
	 */
	public Color toColor() {

		return new Color(red, green, blue);

	}

	/**
	 * @return The red color channel.
	 */
	public byte getRed() {

		return (byte) red;

	}

	/**
	 * @return The green color channel.
	 */
	public byte getGreen() {

		return (byte) green;

	}

	/**
	 * @return The blue color channel.
	 */
	public byte getBlue() {

		return (byte) blue;

	}
}
