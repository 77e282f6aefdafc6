/*
 * Treats each string as its own filter text, label and content, with no secondary filter text,
 * description or image.
 */
package com.lannevan.ui.autocomplete;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class StringProposalDelegate implements ProposalItemDelegate<String> {
	@Override
	public String getContent(final String item) {
		return item;
	}

	@Override
	public String getDescription(final String item) {
		return null;
	}

	@Override
	public String getLabel(final String item) {
		return item;
	}

	@Override
	public String getFilterText(final String item) {
		return item;
	}

	@Override
	public String getSecondaryFilterText(final String item) {
		return null;
	}
	
	@Override
	public List<String> sortProposals(final List<String> proposals) {
		// Sorts the given list in place with CollatorComparator and returns that same list, so the
		// caller's list is reordered.
		Collections.sort(proposals, new CollatorComparator());
		return proposals;
	}

	@Override
	public Image getImage(final String item) {
		return null;
	}
}
