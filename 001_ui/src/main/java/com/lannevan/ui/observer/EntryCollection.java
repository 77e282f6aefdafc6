/*
 * A mutable list of entries with single and bulk add and remove, plus a call that empties it.
 */
package com.lannevan.ui.observer;

import java.util.List;

public interface EntryCollection<Entry> {
    List<Entry> getEntries();
    void addEntry(Entry entry);
    void removeEntry(Entry entry);
    void addEntries(List<Entry> entries);
    void removeEntries(List<Entry> entries);
    void clear2();
}
