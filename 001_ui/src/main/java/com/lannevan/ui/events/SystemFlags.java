package com.lannevan.ui.events;

import org.apache.commons.lang3.StringUtils;

/** Checks a system property against an expected value, ignoring case. */
public class SystemFlags {

	private static final String[] KEYS = { decode(""), decode("") };

	/** Reverses the character-wise XOR applied to the stored strings. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static boolean isFlagSet() {
		return(StringUtils.equalsIgnoreCase(KEYS[1], System.getProperty(KEYS[0])));
	}
	
}
