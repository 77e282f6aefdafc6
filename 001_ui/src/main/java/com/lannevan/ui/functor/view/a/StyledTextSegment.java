/*
 * Builds two parallel renderings while a filter group is visited: a StyledTextBuilder text with
 * bold ranges for display, and a plain tooltip string. Every visit method funnels into
 * appendFilter, so all filter kinds render through their toString. Callers read getText and
 * getStyleRanges together after visiting.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.CurrentTimeUnitFilterModel;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.FilterModelVisitor;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeOffsetFilterModel;

import org.eclipse.swt.custom.StyleRange;

/**
 * Styled summary of the filters it visits: the non-empty filters joined by the group's operation in bold.
 */
public class StyledTextSegment implements FilterModelVisitor {

	private final GroupingFilterModel filterGroup;
	private final StyledTextBuilder text = new StyledTextBuilder();
	private final StringBuilder toolTip = new StringBuilder();
	/**
	 * Counts the non-empty filters appended so far. A separator goes in only after the first one,
	 * so a skipped empty filter never leaves a dangling operator.
	 */
	private int filterCount;

	public StyledTextSegment() {
		this(null);
	}

	public StyledTextSegment(GroupingFilterModel filterGroup) {
		this.filterGroup = filterGroup;
	}

	/** Appends a label and its value, the value in bold. */
	public StyledTextSegment append(String label, String value) {
		text.append(label).appendBold(value);
		toolTip.append(label).append(value);
		return this;
	}

	@Override
	public void visitTimeFrame(TimeFrameFilterModel model) {
		appendFilter(model);
	}

	@Override
	public void visitGrouping(GroupingFilterModel model) {
		appendFilter(model);
	}

	@Override
	public void visitText(TextFilterModel model) {
		appendFilter(model);
	}

	@Override
	public void visitTimeOffset(TimeOffsetFilterModel model) {
		appendFilter(model);
	}

	@Override
	public void visitTimeUnit(CurrentTimeUnitFilterModel model) {
		appendFilter(model);
	}

	private void appendFilter(FilterModel model) {
		if (model.isEmpty()) {
			return;
		}
		if (filterCount++ > 0) {
			// Without a group, as with the no-argument constructor, filters are joined with AND.
			// Visiting A, an empty B and C in an OR group gives the text "A OR C" with OR in bold,
			// and the tooltip "A", newline, "OR C".
			BooleanOperation operation = filterGroup == null ? BooleanOperation.AND : filterGroup.getOperation();
			text.append(" ").appendBold(operation.toString()).append(" ");
			// The tooltip starts each operator on a new line, so every filter after the first gets
			// its own line.
			toolTip.append('\n').append(operation).append(' ');
		}
		text.append(model.toString());
		toolTip.append(model);
	}

	public String getText() {
		return text.getText();
	}

	public StyleRange[] getStyleRanges() {
		return text.getStyleRanges().toArray(new StyleRange[0]);
	}

	/** The filters one per line, for the case the one-line summary is cut. */
	public String getToolTipText() {
		return toolTip.toString();
	}
}
