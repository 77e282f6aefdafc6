package com.lannevan.ui.c.g.b.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LineSplitPage$7 extends SelectionAdapter {
	final LineSplitPage this$0;

	LineSplitPage$7(LineSplitPage linesplitpage) {
		super();
		this$0 = linesplitpage;
	}

	public void widgetSelected(SelectionEvent event) {
		this$0.applySettings();
		this$0.refreshPreview();
	}
}
