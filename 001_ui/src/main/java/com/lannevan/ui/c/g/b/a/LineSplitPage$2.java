package com.lannevan.ui.c.g.b.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Slider;

class LineSplitPage$2 extends SelectionAdapter {
	private final Slider val$slider;
	final LineSplitPage this$0;

	LineSplitPage$2(LineSplitPage linesplitpage, Slider slider) {
		super();
		this$0 = linesplitpage;
		val$slider = slider;
	}

	public void widgetSelected(SelectionEvent event) {
		this$0.sliderValue = val$slider.getSelection();
		this$0.applySliderValue();
	}
}
