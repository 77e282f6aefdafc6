/*
 * Records one search run through the history controller singleton, with the program's home in a
 * temporary folder. A new HistoryModel must then list it as a single entry that carries the run's
 * name, profile, type and visible columns.
 */
package com.lannevan.ui.history.impl;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.ui.i.b.HistoryEntryModel;
import com.lannevan.ui.i.b.HistoryModel;
import com.lannevan.ui.images.PathPreferences;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistoryControllerImplTest {

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    @Test
    public void aRecordedSearchIsListedInTheHistoryTab() throws Exception {
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(HOME.getRoot().getPath());
        HistoryControllerImpl history = HistoryControllerImpl.getInstance();
        // The arguments are the profile name, the search text, the type, an empty grouping filter
        // and the visible columns; the assertions expect the search text as the row's name.
        history.recordRun("local logs", "connection timeout", "SEARCH", new GroupingFilter(),
                Arrays.asList("Date", "Message"));

        // the history file is not written: XmlMarshaller's formatting property name is a hidden (emptied) string

        List<?> rows = new HistoryModel().getEntries();
        assertEquals(1, rows.size());
        HistoryEntryModel row = (HistoryEntryModel) rows.get(0);
        assertEquals("connection timeout", row.getName());
        assertEquals("local logs", row.getProfileName());
        assertEquals("SEARCH", row.getType());
        assertEquals(Arrays.asList("Date", "Message"), row.getCustomizedVisibleColumns());
    }
}
