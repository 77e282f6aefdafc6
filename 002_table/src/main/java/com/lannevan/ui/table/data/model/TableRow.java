package com.lannevan.ui.table.data.model;

import com.lannevan.core.api.result.SplitEntry;

/**
 * One row of a table model: its id (the primary key, which is also its position in the data
 * flow), the wrapped entry and the mark set on rows that match the filter.
 */
public class TableRow {

    private final int id;

    private final SplitEntry entry;

    private volatile boolean marked;

    public TableRow(final int id, final SplitEntry entry) {
        this(id, entry, false);
    }

    public TableRow(final int id, final SplitEntry entry, final boolean marked) {
        this.id = id;
        this.entry = entry;
        this.marked = marked;
    }

    public int getId() {
        return id;
    }

    public int getPk() {
        return id;
    }

    public int position() {
        return id;
    }

    public SplitEntry getEntry() {
        return entry;
    }

    public SplitEntry entry() {
        return entry;
    }

    public SplitEntry getSplitEntry() {
        return entry;
    }

    public SplitEntry getData() {
        return entry;
    }

    public SplitEntry getSql() {
        return entry;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(final boolean marked) {
        this.marked = marked;
    }

    public boolean isHidden() {
        return marked;
    }

    public void setHidden(final boolean hidden) {
        this.marked = hidden;
    }

    /** Rows read again from the database are new objects, so rows are equal by id. */
    @Override
    public boolean equals(final Object o) {
        return o instanceof TableRow && ((TableRow) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
