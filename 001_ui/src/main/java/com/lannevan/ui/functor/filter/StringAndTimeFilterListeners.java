/*
 * Keeps two listener lists: one for a filter's string value and one for its resolved
 * TimeFrameFilter; ExecutableFilterModel owns one instance. String changes go through the
 * inherited notifyStrings helper. Filter changes run on the SWT default display's thread through
 * syncExec, with the caller blocked until every listener has handled the value.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.search.time.TimeFrameFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

public class StringAndTimeFilterListeners extends ListenerNotifier {

    /**
     * Separate lists, each in registration order; duplicates are allowed and each one is notified.
     */
    private final List<ValueListener<String>> stringListeners = new ArrayList<>();
    private final List<ValueListener<TimeFrameFilter>> filterListeners = new ArrayList<>();

    public void addStringListener(ValueListener<String> listener) {
        stringListeners.add(listener);
    }

    public void removeStringListener(ValueListener<String> listener) {
        stringListeners.remove(listener);
    }

    public void addFilterListener(ValueListener<TimeFrameFilter> listener) {
        filterListeners.add(listener);
    }

    public void removeFilterListener(ValueListener<TimeFrameFilter> listener) {
        filterListeners.remove(listener);
    }

    protected void fireStringChanged(String value) {
        notifyStrings(stringListeners, value);
    }

    protected void fireFilterChanged(TimeFrameFilter value) {
        // ExecutableFilterModel.setExecutionFilter reaches this only when the filter really
        // changed.
        Display.getDefault().syncExec(() -> filterListeners.forEach(l -> l.handleValue(value)));
    }
}
