package com.lannevan.ui.autocomplete;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.graphics.Image;

/**
 * A content proposal that also carries an image.
 */
public interface ProposalWithImage extends IContentProposal {
	/**
	 * Returns an <code>Image</code> to be associated with this proposal.
	 */
	public Image getImage();
}
