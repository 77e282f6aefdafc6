/*
 * Orders result entries on up to five keys in turn. Each key is consulted only when all earlier
 * keys tie. The first key is compared through compareWith on the entries' first keys, and the
 * second to fifth come from ResultEntryOrder. The fifth key's result is returned as it is.
 */
package com.lannevan.ui.comparators;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.sort.ResultEntryOrder;

import java.util.Comparator;

/**
 * Provides the result entry comparator for this data model.
 */
public class ResultEntryComparator implements Comparator<ResultEntry> {

	/**
	 * Less than comparison result.
	 */
	public static final int LESS_THAN = -1;

	/**
	 * Equal comparison result.
	 */
	public static final int EQUAL = 0;

	/**
	 * Greater than comparison result.
	 */
	public static final int GREATER_THAN = 1;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final ResultEntry entry1, final ResultEntry entry2) {

		// Identical references return EQUAL at once, without reading any key.
		if (entry1 == entry2) {
			return EQUAL;
		}

		int result = compareFirstKey(entry1, entry2);

		// Any nonzero value ends the chain, not just -1 or 1.
		if (result != EQUAL) {
			return result;
		}
		result = ResultEntryOrder.compareSecondKey(entry1, entry2);
		if (result != EQUAL) {
			return result;
		}
		result = ResultEntryOrder.compareThirdKey(entry1, entry2);
		if (result != EQUAL) {
			return result;
		}
		result = ResultEntryOrder.compareFourthKey(entry1, entry2);
		if (result != EQUAL) {
			return result;
		}

		return ResultEntryOrder.compareFifthKey(entry1, entry2);

	}

	/**
	 * Static, so callers can order by the first key alone without an instance.
	 */
	public static int compareFirstKey(final ResultEntry entry1, final ResultEntry entry2) {

		return entry1.getFirstKey().compareWith(entry2.getFirstKey());

	}
}
