/*
 * Orders strings with a Collator for the default locale, so the order follows locale rules rather
 * than raw character codes.
 */
package com.lannevan.ui.autocomplete;

import java.text.Collator;
import java.util.Comparator;

public class CollatorComparator implements Comparator<String> {
	private final Collator collator = Collator.getInstance();
	@Override
	public int compare(final String string1, final String string2) {
		return this.collator.compare(string1, string2);
	}
}
