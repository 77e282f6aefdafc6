package com.lannevan.ui.bookmark;

import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkPojo;
import com.lannevan.ui.observer.CollectionView;

/**
 * Interface for bookmark events
 *
 */
public interface BookmarkListener extends CollectionView<BookmarkPojo, BookmarkEntryPojo> {
}
