/*
 * On selection, it marks the line split page as loading, builds a split strategy from the page,
 * clears the old preview and shows the split with that strategy.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.split.SplitStrategy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyPatternListener extends SelectionAdapter {
	final LineSplitPage page;

	ApplyPatternListener(LineSplitPage page) {
		super();
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		// The loading state is set first, and the preview is cleared only after the strategy has
		// been built.
		page.setLoading(true);
		SplitStrategy strategy = page.createStrategy();
		page.clearPreview();
		LineSplitPage.showSplit(page, strategy);
	}
}
