package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

import java.util.Iterator;

class LineSplitPage$8 implements ResultEntryVisitor {
	final LineSplitPage this$0;

	LineSplitPage$8(LineSplitPage linesplitpage) {
		this$0 = linesplitpage;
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

	private void appendText(ResultEntry entry) {
		this$0.entryName = this$0.entryNameText.getText();
		entry.setName(this$0.entryName);
		String field = entry.getField().getName();
		String text = entry.getText();
		StringBuilder sb = new StringBuilder();
		String existingText = (String) this$0.textByField.get(field);
		if (existingText != null)
			sb.append(existingText);
		if (text != null)
			sb.append(text);
		this$0.textByField.put(field, sb.toString());
	}
}
