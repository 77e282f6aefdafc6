/*
 * Sorts DataProfile items for a JFace viewer and as a plain Comparator. Profiles are ranked first
 * by the value ProfileOrder.getOrder gives them, and ties are broken by a case-insensitive name
 * comparison. A sortOrder of SWT.DOWN reverses the result. The viewer entry point passes pairs of
 * DataProfile on to the typed compare and throws IllegalArgumentException, naming both elements,
 * for anything else.
 */
package com.lannevan.ui.comparators;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.datasource.profile.order.ProfileOrder;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class DataProfileComparator extends ViewerComparator implements Comparator<DataProfile> {

	/**
	 * Only SWT.DOWN is tested, so any other value sorts ascending.
	 */
	private int sortOrder;

	private static final String[] messages = { decode(""), decode("") };

	public DataProfileComparator(final int sortOrder) {

		this.sortOrder = sortOrder;

	}

	public DataProfileComparator() {

		// Defaults to ascending order.
		this(SWT.UP);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.
	 * viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final Viewer viewer, final Object e1, final Object e2) {

		try {
			// If either element is not a DataProfile, control falls through to the throw below.
			if ((e1 instanceof DataProfile) && (e2 instanceof DataProfile)) {
				return compare((DataProfile) e1, (DataProfile) e2);
			}
		} catch (final IllegalArgumentException ie) {
			throw ie;
		}

		throw new IllegalArgumentException(messages[0] + e1 + messages[1] + e2);

	}

	@Override
	public int compare(final DataProfile o1, final DataProfile o2) {

		final Integer p1 = ProfileOrder.getOrder(o1);
		final Integer p2 = ProfileOrder.getOrder(o2);

		int result;

		// equals compares the boxed values, while == would compare Integer references.
		if (p1.equals(p2)) {
			// Equal ranks fall back to names: with both ranks 2, "beta" against "Alpha" gives a
			// positive result, so "Alpha" comes first.
			result = o1.getName().compareToIgnoreCase(o2.getName());
		} else {
			result = p1.compareTo(p2);
		}

		// If sorting on descending order then reverse the result.
		if (sortOrder == SWT.DOWN) {
			result *= -1;
		}

		return result;

	}

	/**
	 * Reverses the XOR masking applied to the embedded strings.
	 *
	 * @param encoded The masked string.
	 *
	 * @return The plain string.
	 */
	private static String decode(final String encoded) {

		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			// The key repeats every five positions, so index 5 uses the same key as index 0.
			switch (i % 5) {
			case 0:
				key = 35;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 36;
				break;
			default:
				key = 39;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned, so equal decoded strings share one instance.
		return new String(chars).intern();

	}
}
