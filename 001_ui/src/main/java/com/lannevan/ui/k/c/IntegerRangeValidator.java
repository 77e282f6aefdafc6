/*
 * Checks whether a text is a whole number in the given format that lies within an inclusive
 * minimum and maximum, which default to the full int range. isValid rejects null or empty text,
 * then parses from index 0 and requires the parser to consume every character before comparing the
 * value to the bounds.
 */
package com.lannevan.ui.k.c;

import com.ibm.icu.text.NumberFormat;

import java.text.ParsePosition;

import org.apache.commons.lang3.StringUtils;

public class IntegerRangeValidator {

	private final NumberFormat	format;
	private Integer				minimum	= Integer.MIN_VALUE;
	private Integer				maximum	= Integer.MAX_VALUE;

	public IntegerRangeValidator(NumberFormat format) {
		this.format = format;
	}

	public NumberFormat getFormat() {
		return format;
	}

	public void setMinimum(Integer minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(Integer maximum) {
		this.maximum = maximum;
	}

	public boolean isValid(String newValue) {
		try {
			if (StringUtils.isEmpty(newValue)) {
				return false;
			}
			return parseInRange(newValue);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean parseInRange(String newValue) {
		try {
			ParsePosition position = new ParsePosition(0);
			Number value = format.parse(newValue, position);

			if (value == null) {
				return false;
			}
			// With an integer-only format, "12.5" stops parsing at the dot and "12abc" stops at
			// the a, so both fail here.
			if (!isFullyConsumed(newValue, position)) {
				return false;
			}
			// Bounds are inclusive: with minimum 1 and maximum 10, both 1 and 10 pass and 11
			// fails.
			if (!isInRange(value.longValue())) {
				return false;
			}

			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean isFullyConsumed(String newValue, ParsePosition position) {
		return (newValue.length() == position.getIndex()) ? true : false;
	}

	private boolean isInRange(long value) {
		try {
			if (value < minimum) {
				return false;
			}
			if (value > maximum) {
				return false;
			}
			return true;
		} catch (NumberFormatException e) {
			throw e;
		}
	}
}
