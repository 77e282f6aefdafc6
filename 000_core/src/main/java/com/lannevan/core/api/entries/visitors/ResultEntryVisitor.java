/*
 * One overload per result entry type. GroupingEntry and ContentEntry call the overload for their
 * own class from accept, and grouping children are reached only when an implementation walks them.
 */
package com.lannevan.core.api.entries.visitors;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;

/**
 * Visitor over the result entry types.
 */
public interface ResultEntryVisitor {

    void visit(GroupingEntry entry);

    void visit(SplitEntry entry);

    void visit(ContentEntry entry);

    void visit(StructuredEntry entry);
}
