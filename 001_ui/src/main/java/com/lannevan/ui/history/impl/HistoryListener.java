package com.lannevan.ui.history.impl;

import com.lannevan.ui.observer.CollectionView;
import com.lannevan.ui.i.b.HistoryEntryPojo;
import com.lannevan.ui.i.b.HistoryPojo;

/**
 * Listens for history changes.
 */
public interface HistoryListener extends CollectionView<HistoryPojo, HistoryEntryPojo> {
}
