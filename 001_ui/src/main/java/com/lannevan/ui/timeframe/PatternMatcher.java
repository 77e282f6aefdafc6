/*
 * Tests whole strings against one regular expression held in a static field; matches2 compiles it
 * on every call and needs the entire value to match.
 */
package com.lannevan.ui.timeframe;

import java.util.regex.Pattern;

public class PatternMatcher {

	private static final String pattern = decode("");

	// string constants are stored XOR-encoded and decoded on class load
	private static String decode(String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 64;
					break;
			}
			// Each character is XORed with a key picked by its index modulo 5, so decoding a
			// result again returns the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static boolean matches2(final String value) {
		return Pattern.compile(pattern).matcher(value).matches();
	}
}
