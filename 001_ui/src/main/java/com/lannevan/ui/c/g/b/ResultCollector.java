/*
 * Visits result entries and collects them into a list the caller supplies and owns. A grouping
 * entry contributes its direct children, added as they are without visiting them, so nesting is
 * flattened by exactly one level. Structured, split and content entries are each appended as they
 * are.
 */
package com.lannevan.ui.c.g.b;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

import java.util.List;

public class ResultCollector implements ResultEntryVisitor {
	private final List<ResultEntry> entries;

	public ResultCollector(List<ResultEntry> entries) {
		this.entries = entries;
	}

	@Override
	public void visit(GroupingEntry entry) {
		entries.addAll(entry.getChildren());
	}

	@Override
	public void visit(StructuredEntry entry) {
		entries.add(entry);
	}

	@Override
	public void visit(SplitEntry entry) {
		entries.add(entry);
	}

	@Override
	public void visit(ContentEntry entry) {
		entries.add(entry);
	}
}
