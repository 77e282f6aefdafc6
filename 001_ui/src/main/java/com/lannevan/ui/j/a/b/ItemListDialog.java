/*
 * Shows a read-only, selectable list of the StatusController messages, each followed by the
 * LABELS[2] separator. The text is built anew each time the dialog area is created, so reopening
 * the same instance shows the current set. A single Close button, mapped to OK_ID, dismisses it.
 */
package com.lannevan.ui.j.a.b;

import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.status2.StatusController;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ItemListDialog extends Dialog {

	private static final String[] LABELS = { decode(""), decode(""), decode("") };

	public ItemListDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button reuses OK_ID with the Close label, so closing returns OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(LABELS[1]);
		Composite messageListComposite = new Composite(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(messageListComposite);
		GridLayoutFactory.swtDefaults().applyTo(messageListComposite);
		Label messageListLbl = new Label(messageListComposite, SWT.NONE);
		messageListLbl.setText(LABELS[0]);
		final ScrolledComposite scrollComp = new ScrolledComposite(messageListComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrollComp);
		StyledText itemText = new StyledText(scrollComp, SWT.V_SCROLL | SWT.H_SCROLL);
		UIUtils.addSelectAllShortcut(itemText);
		itemText.setText(buildItemText());
		itemText.setWordWrap(true);
		itemText.setEditable(false);
		// With vertical expansion off, the content keeps this 300-pixel height instead of
		// stretching to the viewport, while horizontal expansion still widens it.
		itemText.setSize(300, 300);
		scrollComp.setContent(itemText);
		scrollComp.setExpandHorizontal(true);
		scrollComp.setExpandVertical(false);
		// Returns the scrolled composite instead of messageListComposite, which stays its parent.
		return scrollComp;
	}

	private String buildItemText() {
		// Read on every creation of the dialog area, that is on each open.
		Set<String> messages = StatusController.getInstance().getMessages();
		StringBuilder messageText = new StringBuilder();
		for (String message : messages) {
			// The separator follows every message, including the last; an empty set gives an empty
			// text.
			messageText.append(message).append(LABELS[2]);
		}
		return messageText.toString();
	}

	/** Restores a string literal of this dialog that is stored XOR-masked. */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		// Each character is XORed with one of five masks chosen by its index modulo 5, so applying
		// it again restores the input.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 84;
				break;
			case 1:
				mask = 90;
				break;
			case 2:
				mask = 53;
				break;
			case 3:
				mask = 49;
				break;
			default:
				mask = 60;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
