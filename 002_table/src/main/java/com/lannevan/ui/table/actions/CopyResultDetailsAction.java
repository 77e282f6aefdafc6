package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.common.util.ResultInformationBuilder;
import com.lannevan.ui.images.ImageConstants;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copies detailed information of all selected events to clipboard. After execution, information of all selected
 * entries is available in clipboard.
 */
public class CopyResultDetailsAction extends Action {
	/** contains texts for this class. */
	private static final String[] TEXTS = new String[] {
			/* 0 */decode(""),
			/* 1 */decode(""),
			/* 2 */decode("") };

	private ResultEntry[] entries;

	/**
	 * Creates a new action instance.
	 */
	public CopyResultDetailsAction() {
		super();

		setText(TEXTS[0]);
		setToolTipText(TEXTS[2]);
		setImageDescriptor(ImageConstants.toDescriptor(ImageConstants.IMAGE_REGISTRY.getImage(TEXTS[1])));
	}

	/**
	 * Decodes an obfuscated text constant.
	 * 
	 * @param encoded
	 *            the encoded text
	 * @return the decoded, interned text
	 */
	private static String decode(final String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 96;
				break;
			default:
				key = 125;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Initiates this action with given entries.
	 * 
	 * @param entries
	 *            the result entries to consume, no check for <code>null</code> or <code>length == 0</code>
	 */
	public void setEntries(final ResultEntry[] entries) {
		this.entries = entries;
		setEnabled(entries != null && entries.length > 0);
	}

	@Override
	public void run() {
		// so nothing to do, if no entries given
		if (this.entries == null) {
			return;
		}

		// write information into field
		ResultInformationBuilder resultInformationBuilder = new ResultInformationBuilder();
		for (ResultEntry resultEntry : this.entries) {
			if (resultEntry != null) {
				resultInformationBuilder.append(resultEntry);
			}
		}

		String resultDetails = resultInformationBuilder.toString();
		// write details to clipboard
		if (StringUtils.isNotBlank(resultDetails)) {
			Clipboard clipboard = new Clipboard(Display.getDefault());
			clipboard.setContents(new Object[] { resultDetails }, new Transfer[] { TextTransfer.getInstance() });
			clipboard.dispose();
		}
	}

}
