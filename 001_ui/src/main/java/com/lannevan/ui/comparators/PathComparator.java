/*
 * Sorts DataPath values by path in natural order, so digit runs compare numerically and "file2"
 * sorts before "file10".
 */
package com.lannevan.ui.comparators;

import com.lannevan.core.api.data.DataPath;

import java.util.Comparator;

public class PathComparator implements Comparator<DataPath> {

	private final NaturalOrderComparator comparator;

	public PathComparator() {

		comparator = new NaturalOrderComparator();

	}

	@Override
	public int compare(final DataPath path1, final DataPath path2) {

		// Lowercasing makes the order case-insensitive.
		return comparator.compare(path1.getPath().toLowerCase(), path2.getPath().toLowerCase());

	}
}
