package com.lannevan.ui.functor.search.filter;

import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.common.observer.EntryObserver;
import com.lannevan.ui.observer.ListBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user selected in a result table to filter it by: a time frame, a list of kept values, or a compared
 * value. Observers turn each change into a table filter.
 */
public class FilterSelection {

    private final ListBroadcaster<FilterSelection> valueObservers = new ListBroadcaster<>();
    private final ListBroadcaster<FilterSelection> listObservers = new ListBroadcaster<>();
    private final ListBroadcaster<FilterSelection> rangeObservers = new ListBroadcaster<>();

    private TimeFrame value;
    private final List<String> values = new ArrayList<>();
    private boolean firstValue = true;
    private String first;
    private String second;

    /** Selects the time frame of the filter and tells the value observers. */
    public void applyFilter(final TimeFrameFilter filter) {
        value = filter.getFrame();
        valueObservers.notifyListeners(this);
    }

    public TimeFrame getValue() {
        return value;
    }

    public boolean hasValues() {
        return !values.isEmpty();
    }

    public List<String> getValues() {
        return new ArrayList<>(values);
    }

    public boolean usesFirstValue() {
        return firstValue;
    }

    public String getFirstValue() {
        return first;
    }

    public String getSecondValue() {
        return second;
    }

    /** Forgets the selection without telling the observers. */
    public void clear() {
        value = null;
        values.clear();
        firstValue = true;
        first = null;
        second = null;
    }

    public void addValueObserver(final EntryObserver<FilterSelection> observer) {
        valueObservers.addListener(observer);
    }

    public void removeValueObserver(final EntryObserver<FilterSelection> observer) {
        valueObservers.removeListener(observer);
    }

    public void addListObserver(final EntryObserver<FilterSelection> observer) {
        listObservers.addListener(observer);
    }

    public void removeListObserver(final EntryObserver<FilterSelection> observer) {
        listObservers.removeListener(observer);
    }

    public void addRangeObserver(final EntryObserver<FilterSelection> observer) {
        rangeObservers.addListener(observer);
    }

    public void removeRangeObserver(final EntryObserver<FilterSelection> observer) {
        rangeObservers.removeListener(observer);
    }
}
