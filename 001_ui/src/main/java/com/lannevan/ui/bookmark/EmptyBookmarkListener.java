/*
 * Implements every BookmarkListener callback as an empty method, so it can be registered as is or
 * subclassed to override only the events needed.
 */
package com.lannevan.ui.bookmark;

import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkPojo;

import java.util.List;

public class EmptyBookmarkListener implements BookmarkListener {

    @Override
    public void onAdded(BookmarkEntryPojo entry) {
    }

    @Override
    public void onRemoved(BookmarkEntryPojo entry) {
    }

    @Override
    public void addItems(List<BookmarkEntryPojo> entry) {
    }

    @Override
    public void removeItems(List<BookmarkEntryPojo> entry) {
    }

    @Override
    public void onReplaced(BookmarkPojo bookmarks) {
    }

    @Override
    public void onCleared() {
    }

}
