package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.images.ImageConstants;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the sorted, distinct UUIDs of all given result entries to clipboard, one per line.
 */
public class CopyResultsAction extends Action {

	/** contains texts for this class. */
	private static final String[] TEXTS = {
			/* 0 */decode(""),
			/* 1 */decode(""),
			/* 2 */decode("") };

	private ResultEntry[] entries;

	public CopyResultsAction() {
		super();

		setText(TEXTS[1]);
		setToolTipText(TEXTS[2]);
		setImageDescriptor(ImageConstants.toDescriptor(ImageConstants.IMAGE_REGISTRY.getImage(TEXTS[0])));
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
				key = 17;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 113;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Sets new entries to process and enables this action.
	 * 
	 * @param entries
	 *            the result entries to copy
	 */
	public void setEntries(final ResultEntry[] entries) {
		this.entries = entries;
		setEnabled(entries != null && entries.length > 0);
	}

	@Override
	public void run() {
		if (this.entries == null) {
			return;
		}

		Set<String> uniqueUUIDs = new TreeSet<String>();
		StringBuilder clipboard = new StringBuilder();

		for (ResultEntry resultEntry : this.entries) {
			if (resultEntry != null) {
				String uuid = resultEntry.getCacheEntry().getDataSource().getUuid();
				uniqueUUIDs.add(uuid);
			}
		}

		// write all UUIDs into clipboard
		for (String uniqueUUID : uniqueUUIDs) {
			if (clipboard.length() > 0) {
				clipboard.append("\n"); //$NON-NLS-1$
			}
			clipboard.append(uniqueUUID);
		}

		if (StringUtils.isNotBlank(clipboard.toString())) {
			Clipboard clip = new Clipboard(Display.getDefault());
			clip.setContents(new Object[] { clipboard.toString() }, new Transfer[] { TextTransfer.getInstance() });
			clip.dispose();
		}
	}

}
