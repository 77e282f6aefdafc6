/*
 * Visits result entries and passes the ones to keep to a ResultAccumulator. A grouping entry hands
 * over its child entries, split and structured entries are each wrapped in a one-element list, and
 * content entries are dropped. Every forwarding path goes through collect, so a subclass can
 * override that one method to change where results go.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.ui.functor.ResultAccumulator;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class CollectingEntryVisitor implements ResultEntryVisitor {

	private final ResultAccumulator collector;
	
	public CollectingEntryVisitor(final ResultAccumulator collector) {
		this.collector = collector;
	}
	
	@Override
	public void visit(final GroupingEntry entry) {
		// Only the direct children are passed on; a grouping nested among them is not visited
		// here.
		collect(collector, entry.getEntries());
	}  // visit(GroupingEntry)

	@Override
	public void visit(final SplitEntry entry) {
		collect(collector, toList(entry));
	} // visit(SplitEntry)
	
	@Override
	public void visit(final ContentEntry entry) {
		// do nothing
	} // visit(ContentEntry)

	@Override
	public void visit(final StructuredEntry entry) {
		collect(collector, toList(entry));
	} // visit(StructuredEntry)

	protected void collect(final ResultAccumulator collector, final Collection<ResultEntry> results) {
		collector.addResults(results);
	} // collect(ResultAccumulator, Collection)
	
	/**
	 * Wraps a single entry so that split and structured entries reach addResults in the same
	 * collection form as a grouping's children.
	 */
	protected List<ResultEntry> toList(final ResultEntry entry) {
		final List<ResultEntry> results = new LinkedList<ResultEntry>();
		results.add(entry);
		return results;
	} // toList(ResultEntry)
	
}
