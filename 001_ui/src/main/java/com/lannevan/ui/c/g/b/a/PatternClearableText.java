/*
 * Clear icon of the pattern field that first empties the pattern in the page's binding model and
 * then lets the default behaviour clear the text.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.ui.popup.ClearableText;

import org.eclipse.swt.widgets.Composite;

class PatternClearableText extends ClearableText {
	final LineSplitPage page;

	PatternClearableText(LineSplitPage page, Composite parent, int style) {
		super(parent, style);
		this.page = page;
	}

	@Override
	protected void onIconClicked() {
		page.getBindingModel().setPattern("");
		super.onIconClicked();
	}
}
