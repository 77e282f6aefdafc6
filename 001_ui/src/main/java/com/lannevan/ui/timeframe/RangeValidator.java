/*
 * Checks that a string holds a decimal long inside an inclusive range and writes any failure into
 * a ValidationResult. validate uses the bounds fixed at construction. isInRange runs the same
 * check with bounds from the caller on a fresh result and reports whether it stayed pristine. A
 * blank value passes unless required is true. normalize trims and never returns null.
 */
package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

import org.apache.commons.lang3.StringUtils;

public class RangeValidator implements StringNormalizer {

	private final long minValue;
	private final long maxValue;

	private final static String[] messages = new String[]{
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * The full long range is the default, so only a parse failure or a blank required value can
	 * fail.
	 */
	public RangeValidator() {
		minValue = Long.MIN_VALUE;
		maxValue = Long.MAX_VALUE;
	}

	public RangeValidator(final long minValue, final long maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	// string constants are stored XOR-encoded and decoded on class load
	private static String decode(String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void validate(String value, ValidationResult result, boolean required) {
		checkRange(value, minValue, maxValue, result, required);
	}

	@Override
	public String normalize(String value) {
		return StringUtils.trimToEmpty(value);
	}

	public static boolean isInRange(final String value, final long minValue, final long maxValue, final boolean required) {
		return checkRange(value, minValue, maxValue, new ValidationResult(), required).isPristine();
	}

	private static ValidationResult checkRange(final String value, final long minValue, final long maxValue, final ValidationResult result, final boolean required) {
		// Clearing first lets one result be reused across calls without keeping a stale message.
		result.clearMessage();

		if (StringUtils.isNotBlank(value)) {
			try {
				// Surrounding spaces are not stripped here, so " 5" fails parsing unless normalize
				// ran first. The exception text then becomes the message.
				final long integralValue = Long.parseLong(value);
				// Both bounds are inclusive: with range 1..10, "1" and "10" pass, while "0" gets
				// messages[0] followed by 1.
				if (integralValue < minValue) {
					result.normalize(new StringBuilder(messages[0]).append(minValue).toString());
				} else if (integralValue > maxValue) {
					result.normalize(new StringBuilder(messages[2]).append(maxValue).toString());
				}

			} catch (NumberFormatException e) {
				result.normalize(e.getMessage());
			}
		} else if (required) {
			result.normalize(messages[1]);
		}
		return result;
	}
}
