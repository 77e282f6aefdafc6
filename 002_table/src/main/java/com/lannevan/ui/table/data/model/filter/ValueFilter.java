/*
 * Turns the frame's calendars into dates once, when the filter is made, and tests each entry date
 * against them; FilterState drops the filter when both ends are open.
 */
package com.lannevan.ui.table.data.model.filter;

import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.api.filter.FilterCondition;

import java.util.Calendar;
import java.util.Date;

/**
 * Keeps only the rows dated within a time frame; an open end is not bounded.
 */
public class ValueFilter implements FilterCondition {

    private final Date from;

    private final Date to;

    public ValueFilter(final TimeFrame frame) {
        this.from = toDate(frame.getFrom());
        this.to = toDate(frame.getTo());
    }

    private static Date toDate(final Calendar calendar) {
        // A missing calendar gives a null bound, which accepts and isEmpty treat as an open end.
        return calendar == null ? null : calendar.getTime();
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    @Override
    public void accept(final FilterVisitor visitor) {
        visitor.visitDateRange(this);
    }

    @Override
    public boolean accepts(final SplitEntry entry) {
        final Date date = entry.getDate();
        // Both ends are inclusive: with from and to both at noon, a row dated noon passes, since
        // it is neither before from nor after to.
        return (from == null || !date.before(from)) && (to == null || !date.after(to));
    }

    @Override
    public boolean isEmpty() {
        return from == null && to == null;
    }
}
