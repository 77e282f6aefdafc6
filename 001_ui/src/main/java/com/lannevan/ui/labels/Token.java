/*
 * Wraps a mutable string value, created through the of factories, that compares and hashes by
 * content. toString prepends a class-wide prefix built once in the static block.
 */
package com.lannevan.ui.labels;

import org.apache.commons.lang3.StringUtils;

public class Token {
	private static final String prefix;
	static {
		// XOR-decodes the prefix with a five-value key
		char[] chars = "".toCharArray();
		// The key entry cycles with i % 5, so characters 0, 5, 10 and so on share the first value.
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 117);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 22);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 29);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 43);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 26);
				break;
			}
		}
		prefix = new String(chars).intern();
	}

	private String value;

	private Token(String value) {
		this.value = value;

	}

	public static Token of(Character character) {
		// Because the argument is a boxed Character, String.valueOf(Object) is chosen, and a null
		// character becomes the text "null".
		return new Token(String.valueOf(character));
	}

	public static Token of(String string) {
		return new Token(string);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Token other = (Token) obj;
		// StringUtils.equals treats two null values as equal, which matches hashCode returning 0
		// for null.
		return StringUtils.equals(this.value, other.value);
	}

	@Override
	public int hashCode() {
		return (this.value == null) ? 0 : this.value.hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder(prefix).append(this.value).toString();
	}
}
