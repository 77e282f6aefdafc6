/*
 * Shared base for tooltip providers: each instance holds a starter text (a bold heading followed
 * by plain text) that subclasses use as the target of named links. It also has static helpers to
 * take a file name from a path and to sort paths. The static verbose flag here is read and changed
 * by the label provider, the problems tooltip and the table mouse handler.
 */
package com.lannevan.ui.datasource.cell;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.comparators.PathComparator;
import com.lannevan.ui.events.StyledTextBuilder;

import java.util.Collections;
import java.util.List;

public abstract class BaseTooltipProvider implements TooltipProvider {

	/**
	 * Limit on how many problem paths PathProblemsTooltipProvider lists before cutting the list
	 * short.
	 */
	public static final int MAX_LISTED = 20;

	/**
	 * Built for each instance from the static parts array, which class initialisation has already
	 * filled by the time any instance is constructed.
	 */
	protected StyledTextBuilder tooltip = new StyledTextBuilder().appendBold(tooltipParts[0]).append(tooltipParts[1]);
	/**
	 * Global mutable switch with no synchronisation; other classes read it and
	 * DataPathColumnLabelProvider flips it.
	 */
	public static boolean verbose = false;
	
	/**
	 * Cuts at whichever separator, forward slash or backslash, occurs last: "a/b\c.txt" gives
	 * "c.txt", and a path with no separator comes back whole.
	 */
	public static String fileNameOf(DataPath path) {
		int i_on = path.getPath().lastIndexOf('/');
		int i_back = path.getPath().lastIndexOf('\\');

		if (i_back > i_on)
			i_on = i_back;

		if (i_on >= 0)
			return path.getPath().substring(i_on + 1);
		return path.getPath();
	}

	/**
	 * Sorts the caller's list in place with PathComparator.
	 */
	public static void sortByPath(List<DataPath> paths) {
		Collections.sort(paths, new PathComparator());
	}

	/*
	 * Reverses the repeating five-value XOR applied to the stored strings.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 109;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 34;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public static final String titleKey = decode("");
	public static final String footerKey = decode("");
	private static final String[] tooltipParts = { decode(""), decode("") };
}
