/*
 * Attaches autocomplete to a Text widget by passing its arguments to AutocompleteComponent along
 * with a TextContentAdapter.
 */
package com.lannevan.ui.autocomplete;

import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextAutocomplete extends AutocompleteComponent {
	/**
	 * Builds proposals from plain strings; the separators and key stroke go to
	 * AutocompleteComponent unchanged, and the last argument is always false here.
	 */
	public TextAutocomplete(final List<String> items, final StringProposalDelegate proposalItemDelegate, final ProposalLabelProvider labelProvider, final Text component, final String[] separators, final KeyStroke keyStroke) {
		super(items, proposalItemDelegate, labelProvider, component, separators, new TextContentAdapter(), keyStroke, false);
	}
	
	/**
	 * Uses a caller-supplied proposal provider instead of one built from a list of items.
	 */
	public TextAutocomplete(final Control component, final IContentProposalProvider proposalProvider) {
		super(component, proposalProvider, new TextContentAdapter());
	}
}
