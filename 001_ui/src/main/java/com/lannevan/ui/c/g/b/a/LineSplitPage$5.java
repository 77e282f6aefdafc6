package com.lannevan.ui.c.g.b.a;

import com.lannevan.ui.popup.ClearableText;

import org.eclipse.swt.widgets.Composite;

class LineSplitPage$5 extends ClearableText {
	final LineSplitPage this$0;

	LineSplitPage$5(LineSplitPage linesplitpage, Composite parent, int style) {
		super(parent, style);
		this$0 = linesplitpage;
	}

	@Override
	protected void onIconClicked() {
		this$0.getBindingModel().setPattern("");
		super.onIconClicked();
	}
}
