package com.lannevan.ui.comparators;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<Object> {

	int compareDigitRuns(final String s1, final String s2) {
		int result = 0;
		int i = 0, j = 0;
		char ch1, ch2;

		while (true) {
			ch1 = charAtOrNul(s1, i);
			ch2 = charAtOrNul(s2, j);

			if (!(Character.isDigit(ch1) || Character.isDigit(ch2))) {
				return result;
			}

			if (!Character.isDigit(ch1)) {
				return -1;
			} else if (!Character.isDigit(ch2)) {
				return 1;
			} else {
				if (ch1 < ch2) {
					if (result == 0) {
						result = -1;
					}
				} else if (ch1 > ch2) {
					if (result == 0) {
						result = +1;
					}
				} else {
					if (ch1 == '\0' && ch2 == '\0') {
						return result;
					}
				}
			}

			i++;
			j++;
		}
	}

	@Override
	public int compare(final Object o1, final Object o2) {

		final String s1 = o1.toString().toLowerCase();
		final String s2 = o2.toString().toLowerCase();

		int i = 0, j = 0;

		while (true) {
			int zeros1 = 0;
			int zeros2 = 0;

			char ch1 = charAtOrNul(s1, i);
			char ch2 = charAtOrNul(s2, j);

			// Skip leading zeros, counting how many were skipped in each string.
			while (ch1 == '0') {
				zeros1++;
				i++;
				ch1 = charAtOrNul(s1, i);
			}

			while (ch2 == '0') {
				zeros2++;
				j++;
				ch2 = charAtOrNul(s2, j);
			}

			// Digit runs are compared by their numeric value.
			if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
				final int result = compareDigitRuns(s1.substring(i), s2.substring(j));

				if (result != 0) {
					return result;
				}

				if (zeros2 - zeros1 != 0) {
					return zeros2 - zeros1;
				}
			}

			if (ch1 == '\0' && ch2 == '\0') {
				return zeros2 - zeros1;
			}

			if (ch1 < ch2) {
				return -1;
			}
			if (ch1 > ch2) {
				return 1;
			}

			++i;
			++j;
		}
	}

	/**
	 * Returns the character at the given index for the given string, but if the
	 * index is beyond the length of the string, then we simply return the null
	 * character.
	 *
	 * @param s     String to get the character from.
	 * @param index Index into the string to get the character at.
	 *
	 * @return Character at the given position or the null.
	 */
	static char charAtOrNul(final String s, final int index) {

		if (index >= s.length()) {
			return '\0';
		}

		return s.charAt(index);

	}
}
