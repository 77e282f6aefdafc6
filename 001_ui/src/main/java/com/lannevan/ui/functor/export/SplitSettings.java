/*
 * Holds the row count at which a split export starts a new output file. It defaults to 100000 or
 * is copied from an earlier SplitSettings, while the tab item and path go to SearchTabContext.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.ui.functor.searchtail.TabItemFunctor;
import com.lannevan.ui.functor.model.SearchTabContext;

import java.nio.file.Path;

public class SplitSettings extends SearchTabContext {
    private static final int DEFAULT_SPLIT_ROWS = 100000;
    public static final int MAX_SPLIT_ROWS = 1000000;

    private int splitRows;

    public SplitSettings(final TabItemFunctor tabItem, final Path path, final SplitSettings settings) {
        super(tabItem, path, settings);

        if (settings == null) {
            splitRows = DEFAULT_SPLIT_ROWS;
        }
        else {
            splitRows = settings.getSplitRows();
        }
    }

    public int getSplitRows() {
        return splitRows;
    }
    public void setSplitRows(final int splitRows) {
        this.splitRows = splitRows;
    }
}
