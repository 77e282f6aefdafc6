/*
 * Time window with optional borders, bound to XML by field access. equals and hashCode compare
 * borders as epoch milliseconds. Two calendars for the same instant therefore count as equal
 * whatever their time zone or other calendar settings, and a null border equals only null.
 */
package com.lannevan.core.api.filter.time;

import java.util.Calendar;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Time window; a null border leaves that side open. Both borders are inclusive. */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeFrame {

    @XmlElement(name = "from")
    private Calendar from;

    @XmlElement(name = "to")
    private Calendar to;

    public TimeFrame() {
    }

    public TimeFrame(Calendar from, Calendar to) {
        this.from = from;
        this.to = to;
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getTo() {
        return to;
    }

    /**
     * Keeping null as null makes an open border differ from every instant in equals and hashCode.
     */
    private static Long millis(Calendar c) {
        return c == null ? null : c.getTimeInMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TimeFrame)) {
            return false;
        }
        TimeFrame other = (TimeFrame) obj;
        return Objects.equals(millis(from), millis(other.from)) && Objects.equals(millis(to), millis(other.to));
    }

    @Override
    public int hashCode() {
        return Objects.hash(millis(from), millis(to));
    }

    @Override
    public String toString() {
        // An open side prints as an asterisk, for example an open start with a set end prints as *
        // - followed by the end date.
        return (from == null ? "*" : from.getTime()) + " - " + (to == null ? "*" : to.getTime());
    }
}
