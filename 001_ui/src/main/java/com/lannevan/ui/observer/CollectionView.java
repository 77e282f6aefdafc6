package com.lannevan.ui.observer;

import java.util.List;

/**
 * @param <Holder> holder type
 * @param <EntryType> model type
 */
public interface CollectionView<Holder, EntryType> {
    /**
     * Each mutator mirrors one kind of change on the model side.
     */
    void onAdded(EntryType item);
    void onRemoved(EntryType item);
    void addItems(List<EntryType> items);
    void removeItems(List<EntryType> items);
    void onCleared();
    /**
     * The holder's entries replace all entries.
     */
    void onReplaced(Holder holder);
}
