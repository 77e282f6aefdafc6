/*
 * Delivers bookmark change events to the registered BookmarkListener instances on the SWT UI
 * thread. Each fire method wraps its loop over the listeners in a Runnable passed to
 * Display.getDefault().asyncExec, so the caller returns at once and the listeners run later on the
 * display thread, one after another in list order. The only state is the listener list, which add
 * and remove change directly.
 */
package com.lannevan.ui.bookmark;

import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkPojo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

class BookmarkChangeListenersKeeper {

    /**
     * Duplicates are allowed, so a listener added twice is called twice per event, and a single
     * remove drops only one occurrence.
     */
    final List<BookmarkListener> listeners = Collections.synchronizedList(new LinkedList<BookmarkListener>());


    void addListener(BookmarkListener listener) {
        listeners.add(listener);
    }

    void removeListener(BookmarkListener listener) {
        listeners.remove(listener);
    }

    void fireCleared() {
        // The runnable reads the listener list when it runs, not when the event is fired, so a
        // listener added in between still gets the event.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (BookmarkListener l : listeners) {
                    l.onCleared();
                }
            }
        });

    }

    void fireReplaced(final BookmarkPojo pojo) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (BookmarkListener l : listeners) {
                    l.onReplaced(pojo);
                }
            }
        });
    }

    void fireAdded(final BookmarkEntryPojo entry) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (BookmarkListener l : listeners) {
                    l.onAdded(entry);
                }
            }
        });
    }

    /**
     * The entries list is captured by reference, so listeners see its contents as they are when
     * the runnable runs on the UI thread.
     */
    void fireAddedAll(final List<BookmarkEntryPojo> entries) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (BookmarkListener l : listeners) {
                    l.addItems(entries);
                }
            }
        });
    }

    void fireRemoved(final BookmarkEntryPojo entry) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (BookmarkListener l : listeners) {
                    l.onRemoved(entry);
                }
            }
        });
    }

    void fireRemovedAll(final List<BookmarkEntryPojo> entries) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                for (BookmarkListener l : listeners) {
                    l.removeItems(entries);
                }
            }
        });
    }

}
