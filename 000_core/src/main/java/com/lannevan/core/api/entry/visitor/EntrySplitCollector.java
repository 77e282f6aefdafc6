package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the split entries of a result tree and the texts of the split and structured entries.
 */
public class EntrySplitCollector implements ResultEntryVisitor {

    private final List<SplitEntry> entries = new ArrayList<>();

    private final List<String> values = new ArrayList<>();

    @Override
    public void visit(GroupingEntry entry) {
        for (ResultEntry child : entry.getChildren()) {
            child.accept(this);
        }
    }

    @Override
    public void visit(SplitEntry entry) {
        entries.add(entry);
        values.add(entry.getText());
    }

    @Override
    public void visit(ContentEntry entry) {
        // raw content is not split
    }

    @Override
    public void visit(StructuredEntry entry) {
        values.add(entry.getText());
    }

    public List<SplitEntry> getEntries() {
        return entries;
    }

    /** The texts of the split and structured entries, in order. */
    public List<String> getValues() {
        return values;
    }
}
