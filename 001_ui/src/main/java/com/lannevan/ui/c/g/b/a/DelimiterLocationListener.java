/*
 * On selection, it applies the page's current settings and then redraws the line split preview.
 */
package com.lannevan.ui.c.g.b.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelimiterLocationListener extends SelectionAdapter {
	final LineSplitPage page;

	DelimiterLocationListener(LineSplitPage page) {
		super();
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		// The settings are applied before the refresh, so the preview uses them.
		page.applySettings();
		page.refreshPreview();
	}
}
