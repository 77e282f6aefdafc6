/*
 * Drives the proposal provider with three values and a space separator, the way the autocomplete
 * component does.
 */
package com.lannevan.ui.autocomplete;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/** Proposals for a field whose values are separated, made as the autocomplete component makes them. */
public class AutocompleteComponentContentProposalProviderTest {

	@Test
	public void afterASeparatorAllValuesAreProposedAndAppended() {
		AutocompleteComponentContentProposalProvider provider = new AutocompleteComponentContentProposalProvider(
				Arrays.asList("yyyy", "MM", "dd"), new StringProposalDelegate(), new String[] { " " }, false);

		// With the cursor at 5, just after the separator in "yyyy ", each of the three values is
		// proposed after the whole text; sorting makes the order of the proposals irrelevant.
		assertEquals(Arrays.asList("yyyy MM", "yyyy dd", "yyyy yyyy"), Stream.of(provider.getProposals("yyyy ", 5))
				.map(proposal -> proposal.getContent()).sorted().collect(Collectors.toList()));
	}
}
