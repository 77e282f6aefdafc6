package com.lannevan.ui.c.g.b.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Scale;

/**
 * Copies the scale's position into the page's sliderValue and then calls applySliderValue, which
 * re-splits that many leading samples; the order matters because applySliderValue reads the field.
 */
class ScaleSelectionListener extends SelectionAdapter {
	private final Scale scale;
	final LineSplitPage page;

	ScaleSelectionListener(LineSplitPage page, Scale scale) {
		super();
		this.page = page;
		this.scale = scale;
	}

	public void widgetSelected(SelectionEvent event) {
		page.sliderValue = scale.getSelection();
		page.applySliderValue();
	}
}
