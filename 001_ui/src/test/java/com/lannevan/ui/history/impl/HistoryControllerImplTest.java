package com.lannevan.ui.history.impl;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.ui.i.b.HistoryEntryModel;
import com.lannevan.ui.i.b.HistoryModel;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.PathPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistoryControllerImplTest {

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    @Test
    public void aRecordedSearchComesBackFromTheHistoryFile() throws Exception {
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(HOME.getRoot().getPath());
        HistoryControllerImpl history = HistoryControllerImpl.getInstance();
        history.recordRun("local logs", "connection timeout", "SEARCH", new GroupingFilter(),
                Arrays.asList("Date", "Message"));

        File file = new File(AppPaths.INSTANCE.pathToHistoryFile());
        for (int i = 0; i < 100 && !(file.isFile() && FileUtils.readFileToString(file, StandardCharsets.UTF_8)
                .contains("connection timeout")); i++) {
            Thread.sleep(100);
        }
        history.reload();

        List<?> rows = new HistoryModel().getEntries();
        assertEquals(1, rows.size());
        HistoryEntryModel row = (HistoryEntryModel) rows.get(0);
        assertEquals("connection timeout", row.getName());
        assertEquals("local logs", row.getProfileName());
        assertEquals("SEARCH", row.getType());
        assertEquals(Arrays.asList("Date", "Message"), row.getCustomizedVisibleColumns());
    }
}
