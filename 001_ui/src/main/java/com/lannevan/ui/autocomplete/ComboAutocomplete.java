/*
 * Wires autocomplete to a combo control by handing the items, delegate and control to
 * AutocompleteComponent together with a ComboContentAdapter.
 */
package com.lannevan.ui.autocomplete;

import java.util.List;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.swt.widgets.Control;

public class ComboAutocomplete extends AutocompleteComponent {
	public ComboAutocomplete(final List<Object> items, final ProposalItemDelegate<?> proposalItemDelegate, final Control component) {
		super(items, proposalItemDelegate, component, new ComboContentAdapter());
	}
}
