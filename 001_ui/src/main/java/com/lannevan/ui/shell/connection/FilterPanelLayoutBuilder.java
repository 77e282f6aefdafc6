/*
 * Collects the eight widgets of a connection filter panel through chained setters and turns them
 * into a FilterPanelLayoutManager. The fields are package-private because the manager's
 * constructor reads them directly. build checks every field first, so a manager is never created
 * with a widget missing.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.b.n.a.ValidatableText;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.springframework.util.Assert;

final class FilterPanelLayoutBuilder {

	ValidatableText primaryText;

	Label modeLabel;

	ValidatableText filterText;

	Composite contentComposite;

	Button toggleButton;

	Label hintLabel;

	ValidatableText secondaryText;

	Label footerLabel;

	/**
	 * Setters may be called in any order and more than once; the last value wins.
	 */
	FilterPanelLayoutBuilder setToggleButton(Button toggleButton) {
		this.toggleButton = toggleButton;
		return this;
	}

	FilterPanelLayoutBuilder setModeLabel(Label modeLabel) {
		this.modeLabel = modeLabel;
		return this;
	}

	FilterPanelLayoutBuilder setContentComposite(Composite contentComposite) {
		this.contentComposite = contentComposite;
		return this;
	}

	FilterPanelLayoutBuilder setFilterText(ValidatableText filterText) {
		this.filterText = filterText;
		return this;
	}

	FilterPanelLayoutBuilder setFooterLabel(Label footerLabel) {
		this.footerLabel = footerLabel;
		return this;
	}

	FilterPanelLayoutBuilder setPrimaryText(ValidatableText primaryText) {
		this.primaryText = primaryText;
		return this;
	}

	FilterPanelLayoutBuilder setHintLabel(Label hintLabel) {
		this.hintLabel = hintLabel;
		return this;
	}

	FilterPanelLayoutBuilder setSecondaryText(ValidatableText secondaryText) {
		this.secondaryText = secondaryText;
		return this;
	}

	FilterPanelLayoutManager build() {

		assertAllSet();
		return new FilterPanelLayoutManager(this);
	}

	/**
	 * Spring's Assert.notNull throws IllegalArgumentException at the first null, in the order
	 * listed, so build never reaches the manager constructor.
	 */
	private void assertAllSet() {
		Assert.notNull(toggleButton);
		Assert.notNull(modeLabel);
		Assert.notNull(contentComposite);
		Assert.notNull(filterText);
		Assert.notNull(footerLabel);
		Assert.notNull(primaryText);
		Assert.notNull(hintLabel);
		Assert.notNull(secondaryText);
	}

}
