/*
 * Round-trips one bookmark. It is added to the bookmark controller singleton, the controller's
 * bookmarks are written with JAXB, and the controller is cleared. The file is then read back the
 * way the import handler reads it: the version check must accept the lines, and the parsed entries
 * are merged by ImportBookmarksHandler.mergeEntries with the controller's current entries. The
 * test expects exactly the saved entry back, with its id, names and type.
 */
package com.lannevan.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannevan.ui.application.importing.VersionHelper;
import com.lannevan.ui.bookmark.BookmarkControllerImpl;
import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkPojo;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.labels.XmlMarshaller;

import java.io.File;

import javax.xml.bind.JAXB;
import java.nio.file.Files;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportBookmarksHandlerTest {

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    @Test
    public void anExportedBookmarkIsImportedBack() throws Exception {
        // Points the program's home at the class-wide temporary folder before the controller
        // singleton is fetched.
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(HOME.getRoot().getPath());
        BookmarkControllerImpl bookmarks = BookmarkControllerImpl.getInstance();
        BookmarkEntryPojo saved = new BookmarkEntryPojo();
        saved.setTabName("errors of today");
        saved.setProfileName("local logs");
        saved.setType("SEARCH");
        bookmarks.addEntry(saved);

        // the file ExportBookmarksHandler writes, marshalled here: XmlMarshaller's formatting property name is a
        // hidden (emptied) string, so its own export fails
        File exported = HOME.newFile("exported.xml");
        JAXB.marshal(bookmarks.getBookmarks(), exported);
        // Clearing before the import means the single entry found afterwards can only have come
        // from the file.
        bookmarks.clear2();

        // what ImportBookmarksHandler does with it
        List<String> lines = Files.readAllLines(exported.toPath());
        assertFalse(VersionHelper.isUnsupportedVersion(lines));
        // The lines are joined again with line feeds, so the parser sees the whole document that
        // the version check examined.
        BookmarkPojo read = XmlMarshaller.getInstance().fromXml(BookmarkPojo.class, String.join("\n", lines));
        bookmarks.addEntries(new ImportBookmarksHandler().mergeEntries(bookmarks.getEntries(), read.getBookmarkEntries()));

        assertEquals(1, bookmarks.getEntries().size());
        BookmarkEntryPojo imported = bookmarks.getEntries().get(0);
        // The id must survive the round trip rather than be replaced on import.
        assertEquals(saved.getId(), imported.getId());
        assertEquals("errors of today", imported.getTabName());
        assertEquals("local logs", imported.getProfileName());
        assertEquals("SEARCH", imported.getType());
    }
}
