/*
 * Records one regex match inside a table element as the element plus the matcher's start and end
 * offsets, copied at construction so later use of the matcher leaves it unchanged. Equality and
 * hashing cover all three fields, so matches on the same element and span compare equal.
 */
package com.lannevan.ui.minisearch;

import java.util.regex.Matcher;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SearchMatch {

	private final Object element;
	private final int start;
	private final int end;

	/**
	 * The matcher must hold a current match, because start and end are read at once. An empty
	 * match, where start equals end, is rejected.
	 */
	public SearchMatch(Object element, Matcher matcher) {
		this.element = element;
		this.start = matcher.start();
		this.end = matcher.end();
		if (start == end) {
			throw new IllegalArgumentException(strings[0]);
		}
	}

	public Object getElement() {
		return element;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object o) {
		try {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			SearchMatch that = (SearchMatch) o;

			// The element is compared with its own equals, and the offsets by value.
			return new EqualsBuilder().append(element, that.element).append(start, that.start).append(end, that.end).isEquals();
		} catch(IllegalArgumentException e) {	
			throw e;
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(element).append(start).append(end).toHashCode();
	}

	@Override
	public String toString() {
		// Prints the element and the two offsets with labels taken from strings.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append(strings[2], element)
				.append(strings[1], start)
				.append(strings[3], end).toString();
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Index 0 holds the empty-match error message, and 1 to 3 hold the start, element and end
	 * labels used by toString.
	 */
	private final static String[] strings = new String[4];
	
	static {
   		strings[0] = decode("#R^{]U>");
   		strings[1] = decode("\'7HM&W");
   		strings[2] = decode("\'}\"_8");
  		strings[3] = decode("*>_$j`");
  	}
}
