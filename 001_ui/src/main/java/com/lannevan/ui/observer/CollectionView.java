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
    void addItem(EntryType item);
    void removeItem(EntryType item);
    void addItems(List<EntryType> items);
    void removeItems(List<EntryType> items);
    void clearItems();
    /**
     * Binds the view to its holder; how the holder is kept is up to implementations.
     */
    void attach(Holder holder);
}
