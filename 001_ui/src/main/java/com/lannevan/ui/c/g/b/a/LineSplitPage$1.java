package com.lannevan.ui.c.g.b.a;

import com.lannevan.ui.common.labels.PatternFormatter;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class LineSplitPage$1 extends MouseAdapter {
	final LineSplitPage this$0;

	LineSplitPage$1(LineSplitPage linesplitpage) {
		super();
		this$0 = linesplitpage;
	}

	public void mouseUp(MouseEvent event) {
		String sel = this$0.sampleText.getSelectionText();
		if (StringUtils.isNotEmpty(sel))
			this$0.getBindingModel().setPattern(PatternFormatter.format(sel));
	}
}
