/*
 * Process-wide registry that passes scroll events from file scroller tabs to the listeners
 * registered with it. The holder class creates the single instance on the first getInstance call,
 * and notifyScroll calls the listeners in the order they were registered.
 */
package com.lannevan.ui.functor.observer;

import com.lannevan.ui.functor.view.FileScrollerTabItem;

import java.util.ArrayList;
import java.util.List;

public final class TabItemFileScrollerObserver {
    private final List<TabItemFileScrollListener> listeners = new ArrayList<>();

    private TabItemFileScrollerObserver() {
    }

    public static TabItemFileScrollerObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void notifyScroll(final FileScrollerTabItem tab) {
        listeners.stream().forEach(it -> {
            it.onScroll(tab);
        });
    }

    public void addListener(final TabItemFileScrollListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes only the first registration equal to the listener, so a listener added twice stays
     * registered once.
     */
    public void removeListener(final TabItemFileScrollListener listener) {
        listeners.remove(listener);
    }

    private static final class InstanceHolder {
        static final TabItemFileScrollerObserver INSTANCE = new TabItemFileScrollerObserver();
    }
}
