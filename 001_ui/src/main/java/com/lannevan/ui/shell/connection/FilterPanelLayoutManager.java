/*
 * Rearranges a connection filter panel to match the state of its toggle button. refresh reads the
 * selection once and derives everything from it: the mode label text, whether the content, hint
 * and footer widgets are shown, which of two text fields is required, and the sibling order of the
 * widgets. It then lays out an ancestor four levels up so the change appears on screen. All widget
 * references come from the builder and never change.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.b.n.a.ValidatableText;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class FilterPanelLayoutManager {

	private final ValidatableText primaryText;

	private final Label modeLabel;

	private final ValidatableText filterText;

	private final Composite contentComposite;

	private final Button toggleButton;

	private final Label hintLabel;

	private final ValidatableText secondaryText;

	private final Label footerLabel;

	FilterPanelLayoutManager(FilterPanelLayoutBuilder builder) {

		this.toggleButton = builder.toggleButton;
		this.modeLabel = builder.modeLabel;
		this.contentComposite = builder.contentComposite;
		this.filterText = builder.filterText;
		this.footerLabel = builder.footerLabel;
		this.primaryText = builder.primaryText;
		this.hintLabel = builder.hintLabel;
		this.secondaryText = builder.secondaryText;
	}

	/**
	 * Every step uses the selection read at the start. When the toggle is unselected and
	 * strictMode is set, the collapsed order is replaced by the expanded one and the three widgets
	 * rejoin the layout. Their visibility stays off.
	 */
	protected void refresh() {

		boolean selected = isSelected();

		updateModeLabel(selected);

		setSecondaryVisibility(selected);

		updateSecondaryFields(selected);

		if (!selected) {
			arrangeCollapsed();
			disableSecondaryControls();
			if (DirectoriesSelectorComponent.strictMode) {
				arrangeExpanded();
				enableSecondaryControls();
			}
		} else {
			arrangeExpanded();
			enableSecondaryControls();
		}

		layoutParents();
	}

	private boolean isSelected() {
		return toggleButton.getSelection();
	}

	private void updateModeLabel(boolean selected) {
		modeLabel.setText(selected ? modeTexts[1] : modeTexts[0]);
	}

	/**
	 * moveBelow changes the z-order, which SWT layouts use as child order, so it decides where
	 * each control lands in the grid. The moved controls must be siblings. Expanded order:
	 * content, then mode label, then filter text, with the footer right after the primary text.
	 */
	private void arrangeExpanded() {
		modeLabel.moveBelow(contentComposite);
		filterText.getControl().moveBelow(modeLabel);
		footerLabel.moveBelow(primaryText.getControl());
	}

	/**
	 * The collapsed order puts the mode label and filter text right after the primary text, and
	 * the footer after the content composite.
	 */
	private void arrangeCollapsed() {
		modeLabel.moveBelow(primaryText.getControl());
		filterText.getControl().moveBelow(modeLabel);
		footerLabel.moveBelow(contentComposite);
	}

	private void enableSecondaryControls() {
		SwtControlUtils.includeInLayout(contentComposite);
		SwtControlUtils.includeInLayout(hintLabel);
		SwtControlUtils.includeInLayout(footerLabel);
	}

	private void disableSecondaryControls() {
		SwtControlUtils.excludeFromLayout(hintLabel);
		SwtControlUtils.excludeFromLayout(contentComposite);
		SwtControlUtils.excludeFromLayout(footerLabel);
	}

	/**
	 * Exactly one of the two fields is required. When selected, the secondary text is required and
	 * the filter text is optional; when unselected, the reverse.
	 */
	private void updateSecondaryFields(boolean selected) {
		secondaryText.setRequired(selected);
		filterText.setRequired(!selected);
	}

	private void setSecondaryVisibility(boolean selected) {
		contentComposite.setVisible(selected);
		hintLabel.setVisible(selected);
		footerLabel.setVisible(selected);
	}

	/**
	 * Walks up four parent levels from the filter text's control and returns quietly if any level
	 * is null. layout(true, true) flushes cached sizes and lays out all descendants.
	 */
	private void layoutParents() {
		Composite rootParent = filterText.getControl().getParent();
		if (rootParent == null)
			return;
		rootParent = rootParent.getParent();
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

	/**
	 * Index 0 is the label text for the unselected state and index 1 for the selected state.
	 */
	private static final String[] modeTexts = new String[] { "", "" };

	static {
		String unselectedText = decode("");
		modeTexts[0] = unselectedText;

		String selectedText = decode("");
		modeTexts[1] = selectedText;
	}

	// Reverses the XOR obfuscation of the string literals.
	private static String decode(String encoded) {
		// Each character is XORed with a key picked by index modulo 5, and the result is interned.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 97;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 48;
				break;
			default:
				key = 12;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
