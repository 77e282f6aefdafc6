package com.lannevan.ui.functor.c.c.sorting;

import com.lannevan.core.api.data.DataPath;

import java.util.Comparator;

/**
 * Orders data paths alphabetically by path, ignoring case.
 */
public class PathComparator implements Comparator<DataPath> {

	/** Static toggle read and flipped by the sorting code. */
	public static boolean sortFlag;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final DataPath resource1, final DataPath resource2) {
		return resource1.getPath().compareToIgnoreCase(resource2.getPath());
	}
}
