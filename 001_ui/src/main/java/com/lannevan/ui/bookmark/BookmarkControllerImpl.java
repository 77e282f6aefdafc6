/*
 * Holds the application's single bookmark set in memory, keeps it to at most 100 entries and
 * mirrors changes to a UTF-8 XML file. The instance is built lazily through a holder class: its
 * constructor reads the file once, and reload reads it again and broadcasts the new set. Each
 * mutating method changes the in-memory entry list, trims it when entries were added, notifies
 * listeners through BookmarkChangeListenersKeeper, and then queues a write of the whole set on a
 * background thread. I/O failures are logged, not thrown to callers.
 */
package com.lannevan.ui.bookmark;

import com.lannevan.Application2;
import com.lannevan.core.charset.Encoding;
import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.bookmark2.BookmarkPojo;
import com.lannevan.ui.observer.EntryCollection;
import com.lannevan.ui.labels.XmlMarshaller;
import com.lannevan.ui.images.AppPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 1. core logic of bookmark component
 * 2. init bookmark component
 * 3. check file existing
 * 4. read from file
 * 5. write to file
 *
 */


public class BookmarkControllerImpl implements EntryCollection<BookmarkEntryPojo> {

    private static final Logger log = Logger.getLogger(BookmarkControllerImpl.class);

    /**
     * When this cap is exceeded, the oldest entries at the front of the list are dropped.
     */
    private static final int MAX_ENTRIES = 100;

    /**
     * There is one worker thread, so queued saves run one at a time in submission order, and the
     * last save queued is written last.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private final BookmarkChangeListenersKeeper changeListeners = new BookmarkChangeListenersKeeper();

    private BookmarkPojo bookmarks;

    private BookmarkControllerImpl() {
        bookmarks = loadBookmarks();
        bookmarks.setVersion(Application2.getAppInfo().getReleaseVersion());
    }

    public static BookmarkControllerImpl getInstance() {
        return BookmarkControllerHolder.INSTANCE;
    }

    /**
     * Replaces the in-memory set outright with the file contents instead of merging, then sends
     * listeners the whole new set through onReplaced.
     */
    public void reload() {
        bookmarks = loadBookmarks();
        bookmarks.setVersion(Application2.getAppInfo().getReleaseVersion());
        changeListeners.fireReplaced(bookmarks);
    }

    /**
     * A missing or unreadable file, or XML that unmarshals to null, yields an empty BookmarkPojo
     * rather than null. A loaded set is trimmed to the cap straight away.
     */
    private synchronized BookmarkPojo loadBookmarks() {
        try {
            String bookmarksString = FileUtils.readFileToString(new File(AppPaths.INSTANCE.pathToBookmarksFile()),
                    Encoding.UTF8.toString());
            BookmarkPojo bookmarks = XmlMarshaller.getInstance().fromXml(BookmarkPojo.class, bookmarksString);
            if (bookmarks != null) {
                trimEntries(bookmarks);
                return bookmarks;
            }
        } catch (IOException e) {
            log.warn(messages[0], e);
        }
        return new BookmarkPojo();

    }

    public BookmarkPojo getBookmarks() {
        return bookmarks;
    }

    @Override
    public List<BookmarkEntryPojo> getEntries() {
        return new ArrayList<BookmarkEntryPojo>(bookmarks.getBookmarkEntries());
    }

    @Override
    public void addEntry(BookmarkEntryPojo entry) {
        bookmarks.getBookmarkEntries().add(entry);
        trimEntries(bookmarks);
        changeListeners.fireAdded(entry);
        saveAsync(bookmarks);
    }

    @Override
    public void addEntries(List<BookmarkEntryPojo> entries) {
        // Trimming sends no event of its own, and the batch is fired whole. Adding 150 entries to
        // an empty set stores only the last 100, but fireAddedAll still carries all 150.
        bookmarks.getBookmarkEntries().addAll(entries);
        trimEntries(bookmarks);
        changeListeners.fireAddedAll(entries);
        saveAsync(bookmarks);
    }

    /**
     * Keeps the newest MAX_ENTRIES by taking the tail of the list; with 105 entries, subList(5,
     * 105) keeps indexes 5 to 104. The tail is copied into a new CopyOnWriteArrayList because a
     * subList is only a view backed by the original list. At or under the cap, the list is left
     * untouched.
     */
    private synchronized void trimEntries(BookmarkPojo bookmarks) {
        List<BookmarkEntryPojo> bookmarkEntries = bookmarks.getBookmarkEntries();
        int entriesNumber = bookmarkEntries.size();
        if (entriesNumber > MAX_ENTRIES) {
            log.debug(String.format(messages[1], entriesNumber, MAX_ENTRIES));
            List<BookmarkEntryPojo> subList = bookmarkEntries.subList(entriesNumber - MAX_ENTRIES, entriesNumber);
            bookmarks.setBookmarkEntries(new CopyOnWriteArrayList<BookmarkEntryPojo>(subList));
        }
    }

    @Override
    public void removeEntry(BookmarkEntryPojo entry) {
        bookmarks.getBookmarkEntries().remove(entry);
        changeListeners.fireRemoved(entry);
        saveAsync(bookmarks);
    }

    @Override
    public void removeEntries(List<BookmarkEntryPojo> entries) {
        bookmarks.getBookmarkEntries().removeAll(entries);
        changeListeners.fireRemovedAll(entries);
        saveAsync(bookmarks);
    }

    @Override
    public void clear2() {
        bookmarks.getBookmarkEntries().clear();
        changeListeners.fireCleared();
        saveAsync(bookmarks);
    }

    /**
     * The same BookmarkPojo instance is queued, not a copy, so the write serializes whatever the
     * set holds when the worker reaches it.
     */
    private void saveAsync(final BookmarkPojo bookmarks) {
        executor.execute(new Runnable() {
            public void run() {
                saveToFile(bookmarks);
            }
        });
    }

    final void saveToFile(BookmarkPojo bookmarks) {
        try {
            String xml = XmlMarshaller.getInstance().toXml(BookmarkPojo.class, bookmarks);
            File file = new File(AppPaths.INSTANCE.pathToBookmarksFile());
            ensureParentDir(file);
            FileUtils.write(file, xml, Encoding.UTF8.toString());
        } catch (IOException e) {
            log.warn(messages[2], e);
        }
    }

    /**
     * mkdir creates only the immediate parent. If the parent still does not exist afterwards, the
     * IOException ends this save and saveToFile logs it.
     */
    private void ensureParentDir(File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
            if (!file.getParentFile().exists()) {
                throw new IOException(messages[3] + file.getParentFile());
            }
        }
    }

    public void addListener(BookmarkListener listener) {
        changeListeners.addListener(listener);
    }

    public void removeListener(BookmarkListener listener) {
        changeListeners.removeListener(listener);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////
    // INNER CLASS
    // /////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class BookmarkControllerHolder {

        /**
         * The JVM initializes this holder on the first getInstance call and only once, so the
         * constructor and its file read run at most once.
         */
        private static final BookmarkControllerImpl INSTANCE = new BookmarkControllerImpl();
    }


    private static final String[] messages;
    // decodes the message strings used above
    static {
        // Fills the four log messages used by loadBookmarks, trimEntries, saveToFile and
        // ensureParentDir. Each pass XORs a string with a key that repeats every five characters
        // and stores the result in the slot chosen by j. Because j runs -1, 0, 1, 2, the slots
        // fill in order 0 to 3, and the fourth pass publishes the array.
        String[] values = new String[4];
        String a = "";
        int j = -1;
        m1: while (true) {
            char[] cs = a.toCharArray();
            int i = 0, n = cs.length;
            while (i < n) {
                int k;
                switch (i % 5) {
                case 0:
                    k = 0x30;
                    break;
                case 1:
                    k = 0x26;
                    break;
                case 2:
                    k = 0x32;
                    break;
                case 3:
                    k = 0x2B;
                    break;
                default:
                    k = 0x3C;
                    break;
                }
                cs[i] = (char) (cs[i] ^ k);
                i++;
            }
            a = new String(cs).intern();
            switch(j){
                case 0: values[1] = a;j = 1;a = "";continue m1;
                case 1: values[2] = a; j = 2; a = "";continue m1;
                case 2: values[3] = a;messages = values;break m1;
                default: values[0] = a;j = 0;a = "";continue m1;
            }
        }
    }

    public static boolean toggleFlag;
}
