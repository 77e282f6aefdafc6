/*
 * Visits sample entries and accumulates their text in the page's textByField map, one string per
 * field name, with grouping entries contributing the text of their children in iteration order.
 * Every entry passed to appendText is also renamed to the current text of the page's entry-name
 * field.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

import java.util.Iterator;

class SampleTextCollector implements ResultEntryVisitor {
	final LineSplitPage page;

	SampleTextCollector(LineSplitPage page) {
		this.page = page;
	}

	@Override
	public void visit(GroupingEntry entry) {
		boolean skipCheck = SplitStrategyPage.pageMode != 0;
		Iterator<ResultEntry> iterator = entry.getChildren()
				.iterator();
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			ResultEntry resultEntry = (ResultEntry) iterator.next();
			appendText(resultEntry);
		}
	}

	@Override
	public void visit(SplitEntry entry) {
		appendText(entry);
	}

	@Override
	public void visit(ContentEntry entry) {
		appendText(entry);
	}

	@Override
	public void visit(StructuredEntry entry) {
		appendText(entry);
	}

	/**
	 * Text is appended with no separator: a field that received "ab" and then "cd" holds "abcd"; a
	 * null text adds nothing but still puts the field's key in the map.
	 */
	private void appendText(ResultEntry entry) {
		page.entryName = page.entryNameText.getText();
		entry.setName(page.entryName);
		String field = entry.getField().getName();
		String text = entry.getText();
		StringBuilder sb = new StringBuilder();
		String existingText = (String) page.textByField.get(field);
		if (existingText != null)
			sb.append(existingText);
		if (text != null)
			sb.append(text);
		page.textByField.put(field, sb.toString());
	}
}
