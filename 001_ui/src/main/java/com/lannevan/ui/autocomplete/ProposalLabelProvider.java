/*
 * Gives list text for content proposals, using the proposal content when its label is null; any
 * other element gets LabelProvider's default text.
 */
package com.lannevan.ui.autocomplete;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.LabelProvider;

public class ProposalLabelProvider extends LabelProvider {
	//Everything else is default behavior
	@Override
	public String getText(final Object element) {
		if (element instanceof IContentProposal) {
			final IContentProposal proposal = (IContentProposal) element;
			return proposal.getLabel() == null ? proposal.getContent() : proposal.getLabel();
		} else {
			return super.getText(element);
		}
	}
}
