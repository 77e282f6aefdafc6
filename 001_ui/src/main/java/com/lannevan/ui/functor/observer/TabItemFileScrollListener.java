/*
 * Callback contract for being told that a file scroller tab has scrolled.
 */
package com.lannevan.ui.functor.observer;

import com.lannevan.ui.functor.view.FileScrollerTabItem;

@FunctionalInterface
public interface TabItemFileScrollListener {
    void onScroll(FileScrollerTabItem tab);
}
