package com.lannevan.ui.autocomplete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.graphics.Image;

public class AutocompleteComponentContentProposalProvider extends AutocompleteProviderBase {
	/**Unfiltered list */
	private Collection<?> items = null;
	ProposalItemDelegate<Object> itemDelegate = null;
	/**If the cursor is at the start of the text field, show all proposals */
	private boolean showAllWhenEmpty;
	private String ignorePattern = null;
	private String[] separators = null;

	public AutocompleteComponentContentProposalProvider(final Collection<?> items, final ProposalItemDelegate itemDelegate) {
		this.items = items;
		this.itemDelegate = itemDelegate;
	}
	
	public AutocompleteComponentContentProposalProvider(final Collection<?> items, final ProposalItemDelegate itemDelegate, final String[] separators, boolean showAllWhenNoContent) {
		this(items, itemDelegate);
		showAllWhenEmpty = showAllWhenNoContent;
		this.separators = separators;
	}
	public String getIgnorePattern() {
		return ignorePattern;
	}
	public void setIgnorePattern(String ignorePattern) {
		this.ignorePattern = ignorePattern;
	}
	public IContentProposal[] getProposals(String contents, final int position) {
		//Don't show if no letters typed, user would have to type at least one letter before popup shows up
		if (showAllWhenEmpty == false && position == 0) {
			return new IContentProposal[0];
		}
		final List<IContentProposal> proposals = collectProposals(contents, position);
		resizeForProposals(proposals); //Widens the popup to fit the longest label
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}

	protected List<IContentProposal> collectProposals(String contents, final int position) {
		final List<IContentProposal> proposals = new ArrayList<IContentProposal>();
		//Text left of the cursor
		String valueToFilterFrom = contents.substring(0, position);
		if (ignorePattern != null) {
			valueToFilterFrom = valueToFilterFrom.replaceAll(ignorePattern,"");
		}
		String oldContents = valueToFilterFrom;
		int startReplacement = 0; //Insertion 'begin' position
		int cursorOffset = 0;
		final String separator = findSeparator(valueToFilterFrom);
		if (separator != null) {
			final String[] tokens = valueToFilterFrom.split(separator, -1);
			if (tokens.length > 0) {
				//Only the part after the last separator is used for filtering
				valueToFilterFrom = tokens[tokens.length - 1];
				//Position where the chosen proposal gets inserted
				startReplacement = oldContents.length() - valueToFilterFrom.length();
				cursorOffset = startReplacement;
			}
		}
		//Get the stuff to the right of the cursor, but keep the separator
		String contentsRightOfCursor = "";
		final String nextSeparator = findSeparator(contents);
		if (nextSeparator != null && contents.equals(oldContents) == false) {
			contentsRightOfCursor = contents.substring(oldContents.length(), contents.length());
		}
		String suffix = contentsRightOfCursor;
		final int cursorOffsetFinal = cursorOffset;
		for (final Object proposal : filterItems(valueToFilterFrom)) {
			proposals.add(new ProposalWithImage() {
				@Override
				public String getContent() {
					return ((cursorOffsetFinal == 0) ? "" : oldContents.substring(0, cursorOffsetFinal)) + itemDelegate.getContent(proposal) + suffix;
				}

				@Override
				public String getDescription() {
					return itemDelegate.getDescription(proposal);
				}

				@Override
				public String getLabel() {
					return itemDelegate.getLabel(proposal);
				}

				@Override
				public int getCursorPosition() {
					return (((cursorOffsetFinal == 0) ? "" : oldContents.substring(0, cursorOffsetFinal)) + itemDelegate.getContent(proposal)).length();
				}
				@Override
				public Image getImage() {
					return itemDelegate.getImage(proposal);
				}
			});
		}
		return proposals;
	}
	
	private String findSeparator(String contents) {
		String result = null;
		int lastIndexOfResult = 0;
		if (this.separators != null) {
			for (final String separater : this.separators) {
				if (contents.contains(separater)) {
					final int indexOfSeparator = contents.lastIndexOf(separater);
					if (indexOfSeparator > lastIndexOfResult) {
						lastIndexOfResult = indexOfSeparator;
						result = separater;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Returns the items whose filter text, or else secondary filter text, starts with the given contents
	 */
	private List<Object> filterItems(final String contents) {
		final List<Object> proposals = new ArrayList<Object>();
		for (final Object proposal : items) {
			if (matchesPrefix(this.itemDelegate.getFilterText(proposal), contents)) {
				proposals.add(proposal);
			}
		}
		for (final Object proposal : items) {
			if (this.itemDelegate.getSecondaryFilterText(proposal) != null && proposals.contains(proposal) == false &&
				matchesPrefix(this.itemDelegate.getSecondaryFilterText(proposal), contents)) {
				proposals.add(proposal);
			}
		}
		return this.itemDelegate.sortProposals(proposals);
	}

	private boolean matchesPrefix(final String item, final String contents) {
		final String itemLowercase = item.toLowerCase();
		final String contentsLowercase = contents.toLowerCase();
		return itemLowercase.startsWith(contentsLowercase);
	}
}
