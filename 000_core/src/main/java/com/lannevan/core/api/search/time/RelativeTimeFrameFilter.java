package com.lannevan.core.api.search.time;

import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.search.SearchConfig;

import java.util.Calendar;
import java.util.Date;

/** Time window relative to the moment the filter is initialized; it is then executed as an absolute filter. */
public abstract class RelativeTimeFrameFilter extends SearchConfig {

    private transient TimeFrameFilter absoluteFilter;

    /** The frame this filter stands for at the given moment. */
    protected abstract TimeFrame createFrame(Calendar now);

    @Override
    public void initialize() {
        TimeFrameFilter filter = new TimeFrameFilter(createFrame(Calendar.getInstance()));
        filter.setId(getId());
        filter.initialize();
        absoluteFilter = filter;
    }

    /** Absolute filter computed by the last {@link #initialize()}, null before. */
    public TimeFrameFilter getAbsoluteFilter() {
        return absoluteFilter;
    }

    @Override
    public boolean matches(String text, Date time) {
        if (absoluteFilter == null) {
            initialize();
        }
        return absoluteFilter.matches(text, time);
    }
}
