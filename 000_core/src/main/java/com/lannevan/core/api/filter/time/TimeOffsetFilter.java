/*
 * Relative filter for the last offset time units. Given a reference time now, createFrame returns
 * a frame that starts offset units earlier and has an open end, so entries after now also pass.
 */
package com.lannevan.core.api.filter.time;

import com.lannevan.core.api.filter.FilterVisitor;
import com.lannevan.core.api.search.time.RelativeTimeFrameFilter;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** Entries of the last N time units. */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeOffsetFilter extends RelativeTimeFrameFilter {

    /**
     * Defaults are HOURS and offset 0, which makes an unconfigured filter's frame start at now.
     */
    @XmlAttribute(name = "unit")
    private TimeUnit timeUnit = TimeUnit.HOURS;

    @XmlAttribute(name = "offset")
    private long offset;

    public TimeOffsetFilter() {
    }

    public TimeOffsetFilter(TimeUnit timeUnit, long offset) {
        this.timeUnit = timeUnit;
        this.offset = offset;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    protected TimeFrame createFrame(Calendar now) {
        // Cloning leaves the caller's calendar unmoved and keeps its time zone for the start
        // border.
        Calendar from = (Calendar) now.clone();
        // Example: HOURS with offset 2 at 14:30 gives a frame from 12:30 with no end.
        from.setTimeInMillis(now.getTimeInMillis() - timeUnit.toMillis(offset));
        return new TimeFrame(from, null);
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitTimeOffset(this);
    }

    @Override
    public String toString() {
        return "Last[" + offset + " " + timeUnit + "]";
    }
}
