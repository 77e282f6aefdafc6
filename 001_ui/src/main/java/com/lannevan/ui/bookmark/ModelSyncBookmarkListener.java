/*
 * Keeps a BookmarkModel's entry list in step with controller events by converting each
 * BookmarkEntryPojo with toModel. Additions append converted entries, while replacement and clear
 * empty the list first. Removals find model entries by tab name, because the model holds separate
 * objects from the pojos. The only state is the model it writes to.
 */
package com.lannevan.ui.bookmark;

import com.lannevan.ui.bookmark2.BookmarkEntryModel;
import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkModel;
import com.lannevan.ui.bookmark2.BookmarkPojo;
import com.lannevan.ui.support.state.SharedFlags;

import java.util.ArrayList;
import java.util.List;

public class ModelSyncBookmarkListener implements BookmarkListener {

    private final BookmarkModel model;

    public ModelSyncBookmarkListener(BookmarkModel model) {
        this.model = model;
    }

    @Override
    public void onReplaced(BookmarkPojo bookmarks) {
        model.getEntries().clear();
        for (BookmarkEntryPojo entryPojo : bookmarks.getBookmarkEntries()) {
            model.getEntries().add(entryPojo.toModel());
        }
    }

    @Override
    public void onRemoved(BookmarkEntryPojo entry) {
        // Every model entry with a matching tab name is removed, so two entries sharing a tab name
        // both go even when only one pojo was removed.
        List<BookmarkEntryModel> toRemove = new ArrayList<BookmarkEntryModel>(1);
        collectMatches(entry, toRemove);
        model.getEntries().removeAll(toRemove);
    }

    @Override
    public void onAdded(BookmarkEntryPojo entry) {
        model.getEntries().add(entry.toModel());
    }

    @Override
    public void removeItems(List<BookmarkEntryPojo> entry) {
        boolean flag = BookmarkControllerImpl.toggleFlag;
        List<BookmarkEntryModel> toRemove = new ArrayList<BookmarkEntryModel>(entry.size());
        for (BookmarkEntryPojo p : entry) {
            collectMatches(p, toRemove);
        }
        model.getEntries().removeAll(toRemove);
        // flips the controller's shared flag while the other shared flag is set
        if (SharedFlags.flag) {
            BookmarkControllerImpl.toggleFlag = !flag;
        }
    }

    @Override
    public void addItems(List<BookmarkEntryPojo> entry) {
        boolean flag = BookmarkControllerImpl.toggleFlag;
        List<BookmarkEntryModel> toAdd = new ArrayList<BookmarkEntryModel>(entry.size());
        // flips the other shared flag while the controller's flag is set
        if (flag) {
            SharedFlags.flag = !SharedFlags.flag;
        }
        for (BookmarkEntryPojo e : entry) {
            toAdd.add(e.toModel());
        }
        model.getEntries().addAll(toAdd);
    }

    @Override
    public void onCleared() {
        model.getEntries().clear();
    }

    private void collectMatches(BookmarkEntryPojo entry, List<BookmarkEntryModel> toRemove) {
        // Elements that are not BookmarkEntryModel are skipped. A null tab name on the given entry
        // makes equals throw NullPointerException.
        for (Object o : model.getEntries()) {
            if (o instanceof BookmarkEntryModel) {
                BookmarkEntryModel m = (BookmarkEntryModel) o;
                if (entry.getTabName().equals(m.getTabName())) {
                    toRemove.add(m);
                }
            }
        }
    }
}
