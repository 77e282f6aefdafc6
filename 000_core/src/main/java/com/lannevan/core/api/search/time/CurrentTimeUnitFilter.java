/*
 * Builds an open-ended time frame that starts at the beginning of the current unit of time and has
 * no upper border. The parent class turns this frame into an absolute filter when it initializes,
 * and the unit is stored as an XML attribute.
 */
package com.lannevan.core.api.search.time;

import com.lannevan.core.api.filter.FilterVisitor;
import com.lannevan.core.api.filter.time.TimeFrame;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** Entries of the current time unit (this day, this hour, ...), from its start on. */
@XmlAccessorType(XmlAccessType.FIELD)
public class CurrentTimeUnitFilter extends RelativeTimeFrameFilter {

    @XmlAttribute(name = "unit")
    private TimeUnit timeUnit = TimeUnit.DAYS;

    public CurrentTimeUnitFilter() {
    }

    public CurrentTimeUnitFilter(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    protected TimeFrame createFrame(Calendar now) {
        Calendar from = (Calendar) now.clone();
        int[] fields = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
        // Counts the fields kept before zeroing. DAYS keeps none, so everything from the hour down
        // is cleared. HOURS keeps the hour and zeros minutes, seconds and milliseconds, so
        // 14:37:05 becomes 14:00:00. Units finer than seconds keep all four fields.
        int kept = timeUnit.compareTo(TimeUnit.DAYS) >= 0 ? 0
                : timeUnit == TimeUnit.HOURS ? 1 : timeUnit == TimeUnit.MINUTES ? 2 : timeUnit == TimeUnit.SECONDS ? 3 : 4;
        for (int i = kept; i < fields.length; i++) {
            from.set(fields[i], 0);
        }
        return new TimeFrame(from, null);
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitCurrentTimeUnit(this);
    }

    @Override
    public String toString() {
        return "Current[" + timeUnit + "]";
    }
}
