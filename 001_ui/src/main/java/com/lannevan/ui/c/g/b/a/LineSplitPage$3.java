package com.lannevan.ui.c.g.b.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Scale;

class LineSplitPage$3 extends SelectionAdapter {
	private final Scale val$scale;
	final LineSplitPage this$0;

	LineSplitPage$3(LineSplitPage linesplitpage, Scale scale) {
		super();
		this$0 = linesplitpage;
		val$scale = scale;
	}

	public void widgetSelected(SelectionEvent event) {
		this$0.sliderValue = val$scale.getSelection();
		this$0.applySliderValue();
	}
}
