/*
 * Lets a proposal provider work with any item type: it asks the delegate for the filter texts to
 * match against, the label, content, description and image to show, and the order of the matches.
 */
package com.lannevan.ui.autocomplete;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface ProposalItemDelegate<Element> {
	public String getFilterText(final Element item);
	public String getSecondaryFilterText(final Element item);
	public String getLabel(final Element item);
	public String getContent(final Element item);
	public String getDescription(final Element item);
	public Image getImage(final Element item);
	public List<Element> sortProposals(final List<Element> proposals);
}
