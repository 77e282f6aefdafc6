/*
 * Checks that the comparator returns zero for two separately built strategies with the same
 * pattern delimiter, and non-zero for different delimiters or when exactly one side is null. Two
 * nulls compare as zero.
 */
package com.lannevan.ui.functor.split.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lannevan.core.api.split.SplitStrategy;

import org.junit.Test;

public class SplitStrategyComparatorTest {

	@Test
	public void strategiesCompareEqualOnlyWhenTheirSettingsAre() {
		SplitStrategyComparator comparator = new SplitStrategyComparator();
		SplitStrategy tabs = SplitStrategy.factory().patternDelimiter("\t").build();

		assertEquals(0, comparator.compare(SplitStrategy.factory().patternDelimiter("\t").build(), tabs));
		assertNotEquals(0, comparator.compare(SplitStrategy.factory().patternDelimiter(";").build(), tabs));
		assertNotEquals(0, comparator.compare(null, tabs));
		assertNotEquals(0, comparator.compare(tabs, null));
		assertEquals(0, comparator.compare(null, null));
	}
}
