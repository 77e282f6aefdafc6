/*
 * Holds its own copy of the child entries and acts as a transparent container. Adding the group to
 * a result collection adds each child in list order instead of the group, while visitors get the
 * group itself and must descend into it.
 */
package com.lannevan.core.api.entries;

import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.collection.ResultCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Result entry grouping child entries (e.g. the entries split from one content).
 */
public class GroupingEntry extends ResultEntry {

    private final List<ResultEntry> children;

    /**
     * Because the list is copied here, later changes to the caller's list do not reach the group.
     */
    public GroupingEntry(List<? extends ResultEntry> children) {
        this.children = new ArrayList<>(children);
    }

    @Override
    public void accept(ResultEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void addTo(ResultCollection collection) {
        for (ResultEntry child : children) {
            child.addTo(collection);
        }
    }

    public List<ResultEntry> getChildren() {
        return children;
    }

    /**
     * Returns the same live list as getChildren.
     */
    public List<ResultEntry> getEntries() {
        return children;
    }
}
