/*
 * Iterates a string one UTF-16 char at a time by boxing its chars into an ArrayCursor.
 */
package com.lannevan.ui.labels;

import org.apache.commons.lang3.ArrayUtils;

public class StringCursor extends ArrayCursor<Character> {
	public StringCursor(String s) {
		super(ArrayUtils.toObject(s.toCharArray()));
	}
}
