package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.split.SplitStrategy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LineSplitPage$4 extends SelectionAdapter {
	final LineSplitPage this$0;

	LineSplitPage$4(LineSplitPage linesplitpage) {
		super();
		this$0 = linesplitpage;
	}

	public void widgetSelected(SelectionEvent event) {
		this$0.setLoading(true);
		SplitStrategy strategy = this$0.createStrategy();
		this$0.clearPreview();
		LineSplitPage.access$10(this$0, strategy);
	}
}
