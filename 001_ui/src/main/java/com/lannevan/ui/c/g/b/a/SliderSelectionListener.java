package com.lannevan.ui.c.g.b.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Slider;

/**
 * Copies the slider's position into the page's sliderValue and then calls applySliderValue, which
 * re-splits that many leading samples; the order matters because applySliderValue reads the field.
 */
class SliderSelectionListener extends SelectionAdapter {
	private final Slider slider;
	final LineSplitPage page;

	SliderSelectionListener(LineSplitPage page, Slider slider) {
		super();
		this.page = page;
		this.slider = slider;
	}

	public void widgetSelected(SelectionEvent event) {
		page.sliderValue = slider.getSelection();
		page.applySliderValue();
	}
}
