/*
 * Registers listeners for editing a date-range filter: start date, end date, time-frame type and
 * the resolved TimeFrameFilter each have their own list. Date changes go through the inherited
 * notifyDates helper. Type and filter changes run on the SWT default display's thread through
 * syncExec, so the thread that fires waits until every listener in that list has handled the
 * value.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.search.time.TimeFrameFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Display;

import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

public class DateFilterListeners extends ListenerNotifier {

    /**
     * Four independent lists, each in registration order; a listener gets only the events of the
     * lists it was added to.
     */
    private final List<ValueListener<Date>> startDateListeners = new ArrayList<>();
    private final List<ValueListener<Date>> endDateListeners = new ArrayList<>();
    private final List<ValueListener<TimeFrameFilterType>> typeListeners = new ArrayList<>();
    private final List<ValueListener<TimeFrameFilter>> filterListeners = new ArrayList<>();

    public void addStartDateListener(ValueListener<Date> listener) {
        startDateListeners.add(listener);
    }

    public void removeStartDateListener(ValueListener<Date> listener) {
        startDateListeners.remove(listener);
    }

    public void addEndDateListener(ValueListener<Date> listener) {
        endDateListeners.add(listener);
    }

    public void removeEndDateListener(ValueListener<Date> listener) {
        endDateListeners.remove(listener);
    }

    public void addTypeListener(ValueListener<TimeFrameFilterType> listener) {
        typeListeners.add(listener);
    }

    public void removeTypeListener(ValueListener<TimeFrameFilterType> listener) {
        typeListeners.remove(listener);
    }

    public void addFilterListener(ValueListener<TimeFrameFilter> listener) {
        filterListeners.add(listener);
    }

    public void removeFilterListener(ValueListener<TimeFrameFilter> listener) {
        filterListeners.remove(listener);
    }

    protected void fireStartDateChanged(Date value) {
        notifyDates(startDateListeners, value);
    }

    protected void fireEndDateChanged(Date value) {
        notifyDates(endDateListeners, value);
    }

    protected void fireTypeChanged(TimeFrameFilterType value) {
        // syncExec runs the loop on the display thread and blocks the caller until it ends, so
        // listeners may touch widgets directly.
        Display.getDefault().syncExec(() -> typeListeners.forEach(l -> l.handleValue(value)));
    }

    protected void fireFilterChanged(TimeFrameFilter value) {
        // Delivered the same way as type changes: on the display thread, with the caller waiting.
        Display.getDefault().syncExec(() -> filterListeners.forEach(l -> l.handleValue(value)));
    }
}
