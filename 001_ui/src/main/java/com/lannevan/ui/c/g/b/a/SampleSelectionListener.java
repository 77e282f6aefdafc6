/*
 * On mouse-up over the sample text, turns the selected text into a regular expression that matches
 * it literally and stores it as the pattern of the page's binding model; an empty selection
 * changes nothing.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.ui.common.labels.PatternFormatter;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SampleSelectionListener extends MouseAdapter {
	final LineSplitPage page;

	SampleSelectionListener(LineSplitPage page) {
		super();
		this.page = page;
	}

	public void mouseUp(MouseEvent event) {
		String sel = page.sampleText.getSelectionText();
		if (StringUtils.isNotEmpty(sel))
			page.getBindingModel().setPattern(PatternFormatter.format(sel));
	}
}
