/*
 * Matches entry times against a from/to frame that is stored as XML. initialize pins the upper
 * border in a separate transient field, so the stored frame stays unchanged. matches reads that
 * pinned border when it is present and the frame's own border otherwise. clone copies each
 * calendar, so the copy and the original share no calendar instance.
 */
package com.lannevan.core.api.search.time;

import com.lannevan.core.api.filter.FilterVisitor;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.search.SearchConfig;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Entries whose time lies within an absolute frame (borders inclusive); entries without a time do not match.
 * {@link #initialize()} fixes an open upper border to the current time, so a search ends where it started.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeFrameFilter extends SearchConfig {

    @XmlElement(name = "frame")
    private TimeFrame frame = new TimeFrame();

    private transient Calendar initializedTo;

    public TimeFrameFilter() {
    }

    public TimeFrameFilter(TimeFrame frame) {
        this.frame = frame;
    }

    public TimeFrame getFrame() {
        return frame;
    }

    @Override
    public void initialize() {
        // Copies the border so later changes to the frame's calendar do not move it; with no
        // border it takes the current moment.
        initializedTo = frame.getTo() != null ? (Calendar) frame.getTo().clone() : Calendar.getInstance();
    }

    /** Upper border in force since {@link #initialize()}, null before. */
    public Calendar getInitializedToBorder() {
        return initializedTo;
    }

    @Override
    public boolean matches(String text, Date time) {
        if (time == null) {
            return false;
        }
        Calendar from = frame.getFrom();
        // Before initialize, an open upper border stays open.
        Calendar to = initializedTo != null ? initializedTo : frame.getTo();
        // Both borders are inclusive: with from at 10:00 and to at 11:00, a time of exactly 11:00
        // matches.
        return (from == null || from.getTimeInMillis() <= time.getTime())
                && (to == null || time.getTime() <= to.getTimeInMillis());
    }

    @Override
    public boolean isEmpty() {
        // Only a frame with neither border counts as empty; a single border still filters.
        return frame.getFrom() == null && frame.getTo() == null;
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitTimeFrame(this);
    }

    @Override
    public TimeFrameFilter clone() {
        TimeFrameFilter clone = new TimeFrameFilter(new TimeFrame(copy(frame.getFrom()), copy(frame.getTo())));
        clone.setId(getId());
        clone.initializedTo = copy(initializedTo);
        return clone;
    }

    private static Calendar copy(Calendar calendar) {
        return calendar == null ? null : (Calendar) calendar.clone();
    }

    @Override
    public String toString() {
        return "TimeFrame[" + frame + "]";
    }
}
