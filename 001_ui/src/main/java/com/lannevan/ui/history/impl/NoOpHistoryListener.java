package com.lannevan.ui.history.impl;

import com.lannevan.ui.i.b.HistoryEntryPojo;
import com.lannevan.ui.i.b.HistoryPojo;

import java.util.List;

/**
 * A listener that ignores all history changes.
 */
public class NoOpHistoryListener implements HistoryListener {
    @Override
    public void entryAdded(HistoryEntryPojo addedEntry) {
    }
    
    @Override
    public void entryRemoved(HistoryEntryPojo removedEntry) {
    }
    
    @Override
    public void addItems(List<HistoryEntryPojo> allEntries) {
    }
    
    @Override
    public void removeItems(List<HistoryEntryPojo> removedEntries) {
    }
    
    @Override
    public void clear3() {
    }
    
    @Override
    public void historyChanged(HistoryPojo history) {
    }
}
