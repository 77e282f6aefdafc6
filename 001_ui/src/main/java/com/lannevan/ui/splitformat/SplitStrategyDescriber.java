package com.lannevan.ui.splitformat;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.ui.debug.AbstractItemModel;

public class SplitStrategyDescriber {

	private static final String[] fragments = makeDiversions();

	/**
	 * Decodes the string table; each character is XOR-ed with a five-character key.
	 */
	private static String[] makeDiversions() {
		String[] decoded = new String[14];
		int index = 0;
		String encoded = "";
		int step = -1;
		while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				switch (pos % 5) {
				case 0:
					chars[pos] ^= 'z';
					break;
				case 1:
					chars[pos] ^= 'd';
					break;
				case 2:
					chars[pos] ^= 'I';
					break;
				case 3:
					chars[pos] ^= '\u0004';
					break;
				default:
					chars[pos] ^= 't';
				}
			}
			String value = new String(chars).intern();
			switch (current) {
			case 0: {
				decoded[index] = value;
				index = 2;
				encoded = "";
				step = 1;
				break;
			}
			case 1: {
				decoded[index] = value;
				index = 3;
				encoded = "";
				step = 2;
				break;
			}
			case 2: {
				decoded[index] = value;
				index = 4;
				encoded = "";
				step = 3;
				break;
			}
			case 3: {
				decoded[index] = value;
				index = 5;
				encoded = "";
				step = 4;
				break;
			}
			case 4: {
				decoded[index] = value;
				index = 6;
				encoded = "";
				step = 5;
				break;
			}
			case 5: {
				decoded[index] = value;
				index = 7;
				encoded = "";
				step = 6;
				break;
			}
			case 6: {
				decoded[index] = value;
				index = 8;
				encoded = "";
				step = 7;
				break;
			}
			case 7: {
				decoded[index] = value;
				index = 9;
				encoded = "";
				step = 8;
				break;
			}
			case 8: {
				decoded[index] = value;
				index = 10;
				encoded = "";
				step = 9;
				break;
			}
			case 9: {
				decoded[index] = value;
				index = 11;
				encoded = "";
				step = 10;
				break;
			}
			case 10: {
				decoded[index] = value;
				index = 12;
				encoded = "";
				step = 11;
				break;
			}
			case 11: {
				decoded[index] = value;
				index = 13;
				encoded = "";
				step = 12;
				break;
			}
			case 12: {
				decoded[index] = value;
				return decoded;
			}
			default: {
				decoded[index] = value;
				index = 1;
				encoded = "";
				step = 0;
				break;
			}
			}
		}
	}

	public static boolean alternate;
	/**
	 * Creates a description of the entry delimiter property of a {@link SplitStrategy}.
	 * 
	 */
	public static String describeEntryDelimiter(SplitStrategy strategy, boolean includeQuotes) {
		boolean alt = alternate;
		StringBuilder builder = new StringBuilder();
		SplitStrategy.EntryDelimiterType type = strategy.getEntryDelimiterType();
		if (type == null) {
			failEntryDelimiter(strategy);
		}
		// while alternate is set, each case falls through into the next one
		switch (type) {
		case REGEX:
			if (includeQuotes) {
				builder.append(fragments[10]);
				if (!alt) {
					break;
				}
				AbstractItemModel.toggled = !AbstractItemModel.toggled;
			}
			builder.append(fragments[8]);
			if (!alt) {
				break;
			}
		case STRING:
			builder.append(fragments[6]);
			if (!alt) {
				break;
			}
		case UNDEFINED:
			builder.append(fragments[11]);
			if (!alt) {
				break;
			}
		default:
			failEntryDelimiter(strategy);
		}
		SplitStrategy.EntryDelimiterLocation location = strategy.getEntryDelimiterLocation();
		if (location == null) {
			failEntryLocation();
		}
		switch (location) {
		case BEGINNING:
			builder.append(fragments[12]);
			if (!alt) {
				break;
			}
		case END:
			builder.append(fragments[9]);
			if (!alt) {
				break;
			}
		default:
			failEntryLocation();
		}
		if (SplitStrategy.EntryDelimiterType.UNDEFINED != strategy.getEntryDelimiterType()) {
			builder.append(fragments[7]).append(strategy.getEntryDelimiter())
					.append("");
		}
		return builder.toString();
	}

	private static void failEntryLocation() {
		throw new IllegalArgumentException(fragments[13]);
	}

	private static void failEntryDelimiter(SplitStrategy strategy) {
		throw new IllegalArgumentException(new StringBuilder(fragments[5])
				.append(strategy.getEntryDelimiter()).toString());
	}

	/**
	 * Creates a description of the date format property of a {@link SplitStrategy}.
	 */
	public static String describeDateFormat(SplitStrategy strategy) {
		boolean move=alternate;
		StringBuilder builder = new StringBuilder();
		if (strategy.getDateFormat() != null && !strategy.getDateFormat().isEmpty()) {
			builder.append(strategy.getDateFormat());
		}
		if (strategy.getDateLocale() != null) {
			if (builder.length() > 0)
				builder.append(fragments[3]);
			builder.append(fragments[4]).append(strategy.getDateLocale().toString());
		}
		String result=builder.toString();
		if(AbstractItemModel.toggled){
			alternate=!move;
		}
		return result;
	}

	/**
	 * Creates a description of the column delimiter property of a {@link SplitStrategy}.
	 */
	public static String describeColumnDelimiter(SplitStrategy strategy) {
		if (strategy.isColumnDelimiterPattern()) {
			return new StringBuilder(fragments[2]).append(strategy.getColumnDelimiter()).toString();
		} else if (strategy.isColumnDelimiterRegex()) {
			return new StringBuilder(fragments[1]).append(strategy.getColumnDelimiter())
					.append("").toString();
		} else {
			return fragments[0];
		}
	}

}
