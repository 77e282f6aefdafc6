/*
 * Implements the HistoryListener callbacks with empty bodies, so registering it has no effect on
 * anything, and a subclass need override only the callbacks it cares about.
 */
package com.lannevan.ui.history.impl;

import com.lannevan.ui.i.b.HistoryEntryPojo;
import com.lannevan.ui.i.b.HistoryPojo;

import java.util.List;

/**
 * A listener that ignores all history changes.
 */
public class NoOpHistoryListener implements HistoryListener {
    @Override
    public void onAdded(HistoryEntryPojo addedEntry) {
    }
    
    @Override
    public void onRemoved(HistoryEntryPojo removedEntry) {
    }
    
    @Override
    public void addItems(List<HistoryEntryPojo> allEntries) {
    }
    
    @Override
    public void removeItems(List<HistoryEntryPojo> removedEntries) {
    }
    
    @Override
    public void onCleared() {
    }
    
    @Override
    public void onReplaced(HistoryPojo history) {
    }
}
