/*
 * Keeps a summary label in step with the usage data of the data source chosen in a host form.
 * refresh shows either a formatted count of profiles and endpoints or a fixed message, with an
 * icon and tooltip only when profiles exist. It blanks the label when there is no usage or no data
 * source, then lays out an ancestor three levels up. The usage, label and form model are taken
 * once from the builder.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.c.d.c.ShellHostFormModel;

import java.text.MessageFormat;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

final class SelectionSummaryLabelUpdater {

	private final DataSourceActions usage;

	private final CLabel summaryLabel;

	private final ShellHostFormModel formModel;

	SelectionSummaryLabelUpdater(ShellHostUsageDetailBuilder builder) {

		this.usage = builder.context;
		this.summaryLabel = builder.linkLabel;
		this.formModel = builder.formModel;
	}

	void refresh() {

		// When strictMode is set, the summary just written is cleared again, so the label ends up
		// blank in both branches.
		if (hasDataSource()) {

			showSummary();
			if (DirectoriesSelectorComponent.strictMode) {
				clearSummary();
			}

		} else {
			clearSummary();
		}

		layoutParentChain();
	}

	/**
	 * Both checks must pass before showSummary runs, because the count methods dereference usage.
	 */
	private boolean hasDataSource() {
		if (isMissingUsage())
			return false;
		if (formModel.getDataSource() == null)
			return false;
		return true;
	}

	private boolean isMissingUsage() {
		return usage == null;
	}

	private void showSummary() {
		summaryLabel.setText(buildSummaryText());
		updateIcon();
		updateTooltip();
	}

	private String buildSummaryText() {
		return hasUsageEntries() ? formatSummary() : messages[1];
	}

	/**
	 * Argument 0 is the profile count and argument 1 the endpoint count, so 3 profiles and 2
	 * endpoints format the pattern with {3, 2}.
	 */
	private String formatSummary() {
		return summaryFormat.format(new Object[] { countSecondaryItems(), countPrimaryItems() });
	}

	/**
	 * Both counts must be positive. With 4 endpoints and 0 profiles, the fixed message at index 1
	 * is shown instead.
	 */
	private boolean hasUsageEntries() {
		return countPrimaryItems() > 0 && countSecondaryItems() > 0;
	}

	private int countPrimaryItems() {
		return usage.getEndpoints().size();
	}

	private int countSecondaryItems() {
		return usage.getProfiles().size();
	}

	/**
	 * The icon and tooltip depend only on the profile count, so a source with profiles but no
	 * endpoints still shows them next to the fixed message.
	 */
	private void updateIcon() {
		Image image = SystemUtils.IS_OS_MAC ? ImageConstants.USAGE_IMAGE_MAC : ImageConstants.USAGE_IMAGE;
		summaryLabel.setImage(countSecondaryItems() > 0 ? image : null);
	}

	private void updateTooltip() {
		summaryLabel.setToolTipText(countSecondaryItems() > 0 ? messages[0] : "");
	}

	/**
	 * Returns without layout if any of the three ancestors is missing; otherwise layout(true,
	 * true) recomputes sizes for the whole subtree.
	 */
	private void layoutParentChain() {
		Composite rootParent = summaryLabel.getParent();
		if (rootParent == null)
			return;
		rootParent = rootParent.getParent();
		if (rootParent == null)
			return;
		rootParent = rootParent.getParent();
		if (rootParent == null)
			return;
		rootParent.layout(true, true);
	}

	private void clearSummary() {
		summaryLabel.setImage(null);
		summaryLabel.setText("");
		summaryLabel.setToolTipText("");
	}

	/**
	 * Index 0 is the tooltip, index 1 the message shown when either count is zero, and index 2 the
	 * MessageFormat pattern.
	 */
	private static final String[] messages = new String[] { "", "", "" };

	private static final MessageFormat summaryFormat;

	private static final String prefixText = decode("");

	private static final String emptyText = decode("");

	private static final String suffixText = decode("");

	static {
		String tooltipText = decode("");
		messages[0] = tooltipText;

		String noUsageText = decode("");
		messages[1] = noUsageText;

		String summaryPattern = decode("");
		messages[2] = summaryPattern;

		// The final format field can only be built here, after its pattern is stored at index 2.
		summaryFormat = new MessageFormat(messages[2]);
	}

	// Reverses the XOR obfuscation of the string literals.
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys chosen by index modulo 5; the result is
		// interned.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 119;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 21;
				break;
			case 3:
				key = 66;
				break;
			default:
				key = 46;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
