/*
 * Base for proposal providers that widen the ContentProposalAdapter's popup so the longest
 * proposal label fits. The control and the adapter must both be set through their setters first;
 * until then both resizeForProposals overloads do nothing. Each overload picks the label with the
 * most characters and passes it to ensurePopupWidth, which measures it in pixels with the
 * control's font and only ever grows the popup.
 */
package com.lannevan.ui.autocomplete;

import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class AutocompleteProviderBase implements IContentProposalProvider {
	/**
	 * Array form of the list overload below; both pick the longest label the same way.
	 */
	protected void resizeForProposals(final IContentProposal[] proposals) {
		if ((this.getControl() != null) && (this.getAdapter() != null)) {
			String longestEntry = "";
			for (final IContentProposal proposal : proposals) {
				final String itemToAdd = proposal.getLabel();
				// The comparison is strictly greater, so on equal lengths the earlier label is
				// kept; an empty proposal list leaves the empty string, which measures only as
				// padding.
				if (itemToAdd.length() > longestEntry.length()) {
					longestEntry = itemToAdd;
				}
			}
			ensurePopupWidth(longestEntry);
		}
	}
	
	protected void resizeForProposals(final List<IContentProposal> proposals) {
		if ((this.getControl() != null) && (this.getAdapter() != null)) {
			String longestEntry = "";
			for (final IContentProposal proposal : proposals) {
				final String itemToAdd = proposal.getLabel();
				if (itemToAdd.length() > longestEntry.length()) {
					longestEntry = itemToAdd;
				}
			}
			ensurePopupWidth(longestEntry);
		}
	}
	
	/** Widens the proposal popup so that the given text fits */
	private void ensurePopupWidth(final String element) {
		// Display.getCurrent is null off the UI thread, so this must run on it; the GC is disposed
		// right after measuring to release its native resource.
		final GC gc = new GC(Display.getCurrent());
		gc.setFont(this.getControl().getFont());
		final Point extent = gc.textExtent(element);
		gc.dispose();
		int width = extent.x;
		// Example: a label measuring 120 pixels asks for 135; the popup widens only if it is
		// narrower than 135, and its height is kept.
		width = width + 15; //Padding
		if (width > this.getAdapter().getPopupSize().x) {
			this.getAdapter().setPopupSize(new Point(width, this.getAdapter().getPopupSize().y));
		}
	}
	
	private ContentProposalAdapter adapter;
	public ContentProposalAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(final ContentProposalAdapter adapter) {
		this.adapter = adapter;
	}

	/*
	 * The control that uses autosuggestion
	 */
	private Control control;
	public Control getControl() {
		return control;
	}

	public void setControl(final Control field) {
		this.control = field;
	}
}
