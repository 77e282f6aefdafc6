/*
 * Holds the observer lists for a result view's search state: whether a search is running, matching
 * rows only, redraw, the filter toggle and a refresh signal. Code in this package fires the
 * package-private notify methods, and each one passes its Boolean to the observers of a single
 * ListBroadcaster. Views register and unregister through the public add/remove pairs. Refresh
 * carries no value, so it keeps plain Callbacks in a list of its own.
 */
package com.lannevan.ui.functor.search.state;

import com.lannevan.ui.common.observer.Callback;
import com.lannevan.ui.common.observer.EntryObserver;
import com.lannevan.ui.observer.ListBroadcaster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the find/search settings of a result view: search running, refresh, matching rows only, redraw and
 * filter toggle.
 */
public class SearchPreferences {

    private final ListBroadcaster<Boolean> searchObservers = new ListBroadcaster<>();
    private final ListBroadcaster<Boolean> matchesOnlyObservers = new ListBroadcaster<>();
    private final ListBroadcaster<Boolean> redrawObservers = new ListBroadcaster<>();
    private final ListBroadcaster<Boolean> toggleObservers = new ListBroadcaster<>();
    /**
     * Copy-on-write list: notifyRefresh iterates a snapshot, so a callback that adds or removes
     * callbacks while it runs affects only later refreshes and does not throw
     * ConcurrentModificationException.
     */
    private final List<Callback> refreshCallbacks = new CopyOnWriteArrayList<>();

    void notifySearch(final boolean running) {
        searchObservers.notifyListeners(running);
    }

    void notifyMatchesOnly(final boolean matchesOnly) {
        matchesOnlyObservers.notifyListeners(matchesOnly);
    }

    void notifyRedraw(final boolean value) {
        redrawObservers.notifyListeners(value);
    }

    void notifyRefresh() {
        refreshCallbacks.forEach(Callback::call);
    }

    public void addSearchObserver(final EntryObserver<Boolean> observer) {
        searchObservers.addListener(observer);
    }

    public void removeSearchObserver(final EntryObserver<Boolean> observer) {
        searchObservers.removeListener(observer);
    }

    public void addRefreshCallback(final Callback callback) {
        // A callback added twice is kept twice and is called twice per refresh;
        // removeRefreshCallback drops only the first match.
        refreshCallbacks.add(callback);
    }

    public void removeRefreshCallback(final Callback callback) {
        refreshCallbacks.remove(callback);
    }

    public void addMatchesOnlyObserver(final EntryObserver<Boolean> observer) {
        matchesOnlyObservers.addListener(observer);
    }

    public void removeMatchesOnlyObserver(final EntryObserver<Boolean> observer) {
        matchesOnlyObservers.removeListener(observer);
    }

    public void addRedrawObserver(final EntryObserver<Boolean> observer) {
        redrawObservers.addListener(observer);
    }

    public void removeRedrawObserver(final EntryObserver<Boolean> observer) {
        redrawObservers.removeListener(observer);
    }

    public void addToggleObserver(final EntryObserver<Boolean> observer) {
        toggleObservers.addListener(observer);
    }

    public void removeToggleObserver(final EntryObserver<Boolean> observer) {
        toggleObservers.removeListener(observer);
    }
}
