/*
 * Builds the array of filter type labels a user can pick and maps a picked label back to its
 * FilterKind. The array starts with the text types and grows through chained add calls.
 * parseFilterKind asks each type enum's fromString in turn (text, time frame, time offset, time
 * unit), returns the first match, and throws IllegalArgumentException when none matches.
 */
package com.lannevan.ui.functor.filter;

import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;

public class FilterTypeCatalog {

	/**
	 * Starts as the shared text-type array itself. ArrayUtils.addAll returns a new array, so the
	 * adders never write into that shared array.
	 */
	private String[] typeStrings = TextFilterType.ALL_TYPE_STRINGS;

	public FilterTypeCatalog addTimeFrameTypes() {
		this.typeStrings = ArrayUtils.addAll(typeStrings, TimeFrameFilterType.ALL_TYPE_STRINGS);
		return this;
	}

	/**
	 * Appends offset labels before unit labels. Calling this twice, or together with
	 * addExtendedTypes, adds the labels twice.
	 */
	public FilterTypeCatalog addTimeOffsetAndUnitTypes() {
		this.typeStrings = ArrayUtils.addAll(typeStrings, TimeOffsetUnit.ALL_TYPE_STRINGS);
		this.typeStrings = ArrayUtils.addAll(typeStrings, TimeUnitType.ALL_TYPE_STRINGS);
		return this;
	}

	public FilterTypeCatalog addExtendedTypes() {
		return addTimeOffsetAndUnitTypes();
	}

	public String[] getTypeStrings() {
		return typeStrings;
	}

	/**
	 * Because of the fixed search order, a label that several enums accept resolves to the
	 * earliest of them.
	 */
	public static FilterKind parseFilterKind(String filterTypeLabel) {
		try {
			Optional<? extends FilterKind> kind = TextFilterType.fromString(filterTypeLabel);
			if (kind.isPresent()) {
				return kind.get();
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

		try {
			Optional<? extends FilterKind> kind = TimeFrameFilterType.fromString(filterTypeLabel);
			if (kind.isPresent()) {
				return kind.get();
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

		try {
			Optional<? extends FilterKind> kind = TimeOffsetUnit.fromString(filterTypeLabel);
			if (kind.isPresent()) {
				return kind.get();
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

		try {
			Optional<? extends FilterKind> kind = TimeUnitType.fromString(filterTypeLabel);
			if (kind.isPresent()) {
				return kind.get();
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

		throw new IllegalArgumentException(errorMessageParts[0] + filterTypeLabel + errorMessageParts[1]);
	}

	private static final String[] errorMessageParts = { decode(""), decode("") };

	// strings are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 57;
				break;
			}
			// XOR is its own inverse, so the same key order turns encoded text back into plain
			// text. Each result is interned.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
