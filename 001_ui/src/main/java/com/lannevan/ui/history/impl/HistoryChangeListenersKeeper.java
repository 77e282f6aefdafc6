/*
 * Keeps the registered history listeners and relays each kind of history change to all of them.
 * Every fire method posts a Runnable through Display.getDefault().asyncExec, so listeners run
 * later on the SWT UI thread, and the fire call returns before any listener is notified.
 * HistoryControllerImpl owns one instance and calls a fire method after each change to its
 * history.
 */
package com.lannevan.ui.history.impl;

import com.lannevan.ui.i.b.HistoryEntryPojo;
import com.lannevan.ui.i.b.HistoryPojo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Manages the listeners for history changes.
 */
class HistoryChangeListenersKeeper {
    
    
    /**
     * Collections.synchronizedList serializes add and remove calls arriving from any thread.
     */
    final List<HistoryListener> listeners = Collections.synchronizedList(new LinkedList<>());
    
    
    void addListener(HistoryListener listener) {
        
        listeners.add(listener);
    }
    
    void removeListener(HistoryListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Each listener's addItems gets the same list reference passed in here, not a copy, when the
     * queued Runnable runs.
     */
    void fireEntriesAdded(final List<HistoryEntryPojo> entries) {
        Display.getDefault().asyncExec(new Runnable() {
            
            
            @Override
            public void run() {
                for (final HistoryListener listener : listeners) {
                    
                    listener.addItems(entries);
                    
                }
            }
            
        });
    }
    
    void fireCleared() {
        Display.getDefault().asyncExec(new Runnable() {
            
            
            @Override
            public void run() {
                for (final HistoryListener listener : listeners) {
                    
                    listener.onCleared();
                    
                }
            }
            
        });
    }
    
    /**
     * Used by reload, so listeners get the whole new history through onReplaced instead of
     * per-entry calls.
     */
    void fireHistoryChanged(final HistoryPojo history) {
        Display.getDefault().asyncExec(new Runnable() {
            
            
            @Override
            public void run() {
                for (final HistoryListener listener : listeners) {
                    
                    listener.onReplaced(history);
                    
                }
            }
            
        });
    }
    
    void fireEntryAdded(final HistoryEntryPojo entry) {
        Display.getDefault().asyncExec(new Runnable() {
            
            
            @Override
            public void run() {
                for (final HistoryListener listener : listeners) {
                    
                    listener.onAdded(entry);
                    
                }
            }
            
        });
    }
    
    void fireEntriesRemoved(final List<HistoryEntryPojo> deletedEntries) {
        Display.getDefault().asyncExec(new Runnable() {
            
            
            @Override
            public void run() {
                for (final HistoryListener listener : listeners) {
                    
                    listener.removeItems(deletedEntries);
                    
                }
            }
            
        });
    }
}
