package com.lannevan.ui.status2;

/**
 * Categories of the events recorded in the status log. The text of an event of a category that affects all tabs
 * is its category; other events belong to the selected tab.
 */
public enum BookmarkCategory {
    CREATE_SEARCH_TAB("Create search tab", false),
    EXPORT_HOSTS_AND_PROFILES("Export hosts and profiles", true),
    IMPORT_BOOKMARKS("Import bookmarks", true),
    IMPORT_HOSTS_AND_PROFILES("Import hosts and profiles", true),
    LOAD_TAB("Load tab", true),
    LOAD_VIEW("Load desktop", true),
    SAVE_VIEW("Save desktop", true);

    private final String text;
    private final boolean affectsAllTabs;

    BookmarkCategory(String text, boolean affectsAllTabs) {
        this.text = text;
        this.affectsAllTabs = affectsAllTabs;
    }

    public boolean isAffectsAllTabs() {
        return affectsAllTabs;
    }

    @Override
    public String toString() {
        return text;
    }
}
