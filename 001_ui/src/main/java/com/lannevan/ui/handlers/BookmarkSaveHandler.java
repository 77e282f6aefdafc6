/*
 * Saves the current search tab as a named bookmark. runCommand finds the tab through findSearchTab
 * and refuses it, with a warning on the tab's status, when its selected profile is temporary.
 * Otherwise it asks the user for a name and passes it to saveBookmark. saveBookmark looks for an
 * entry with the same name, ignoring case. A new name is added directly, while an existing one is
 * replaced only after the user confirms: the old entry is removed and a fresh one is built from
 * the tab's current state.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.bookmark.BookmarkControllerImpl;
import com.lannevan.ui.bookmark2.BookmarkEntryPojo;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;

public class BookmarkSaveHandler extends SearchTabHandler2 {
    /**
     * Message parts built once in the static initializer: indexes 0 and 1 wrap the name in the
     * overwrite question, 2 is that dialog's title and 3 is the temporary-profile warning.
     */
    private final static String[] messages;

    public BookmarkSaveHandler() {
    }

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
        TabItemSearch searchTab = this.findSearchTab(actionEvent);
        if (searchTab != null) {
            TabItemSearchModel searchTabKind = searchTab.getModel();
            if (this.canBookmark(searchTabKind)) {
                // The tab's current name goes to the dialog as the starting value; a null result
                // skips saving.
                String bookmarkName = this.promptName(searchTabKind.getName());

                if (bookmarkName != null) {
                    this.saveBookmark(bookmarkName, searchTabKind);
                }
            }
        }

        // Success is returned even when nothing was saved, so a refused tab or an empty name is
        // not reported as a failure.
        return OperationResult.success();
    }

    private boolean canBookmark(TabItemSearchModel searchTabKind) {
        // The warning is recorded against this tab's model, and false stops runCommand before the
        // name prompt opens.
        if (searchTabKind.getProfiles().getSelectedProfile().isTemporary()) {
            String message = messages[3];
            StatusController.getInstance().recordEventForTab(Severity.WARN, searchTabKind, message);
            return false;
        } else {
            return true;
        }
    }

    private String promptName(String searchTabName) {
        NamePrompterDialog dialog = new NamePrompterDialog(searchTabName);
        dialog.open();
        return dialog.getName();
    }

    private void saveBookmark(String name, TabItemSearchModel searchTabKind) {
        BookmarkControllerImpl controller = BookmarkControllerImpl.getInstance();
        BookmarkEntryPojo entry = this.findBookmark(name);
        if (entry == null) {
            this.populateBookmark(name, searchTabKind, controller);
        } else {
            // Example: for the name "Errors" the question text is messages[0] + "Errors" +
            // messages[1].
            String message = new StringBuilder(messages[0]).append(name).append(messages[1]).toString();
            boolean confirmed = MessageDialog.openQuestion(WorkbenchUtils.getActiveShell(), messages[2], message);
            if (confirmed) {
                // The existing entry is not edited in place; it is removed, and a new entry built
                // from the tab's present state is added.
                controller.removeEntry(entry);
                this.populateBookmark(name, searchTabKind, controller);
                if (BaseSearchHandler.abortFlag) {
                    this.populateBookmark(name, searchTabKind, controller);
                }
            }
        }

    }

    private BookmarkEntryPojo findBookmark(String name) {
        // Raw iterator over the controller's entries; each element is cast to BookmarkEntryPojo
        // when read.
        Iterator iterator = BookmarkControllerImpl.getInstance().getBookmarks().getBookmarkEntries().iterator();
        int checkNext = 1;
        if (BaseSearchHandler.abortFlag) {
            checkNext = 0;
        }

        // checkNext makes the loop alternate between a hasNext test and reading one element; the
        // first entry whose tab name equals the name ignoring case is returned, so "errors"
        // matches "Errors", and null is returned once the entries run out.
        while (true) {
            if (checkNext != 0) {
                if (!iterator.hasNext()) {
                    return null;
                }
                checkNext = 0;
                continue;
            }

            BookmarkEntryPojo entry = (BookmarkEntryPojo)iterator.next();
            if (name.equalsIgnoreCase(entry.getTabName())) {
                return entry;
            }

            checkNext = 1;
        }
    }

    private void populateBookmark(String name, TabItemSearchModel searchTabKind, BookmarkControllerImpl controller) {
        // Copies the tab into a new entry: the tail button's text as type, the given name, the
        // group filter as a pojo, the selected profile's name and the customized visible columns;
        // the entry is then handed to the controller.
        BookmarkEntryPojo newEntry = new BookmarkEntryPojo();
        newEntry.setType(searchTabKind.getSearchTailButton().getText());
        newEntry.setTabName(name);
        newEntry.setGroupFilter(searchTabKind.getGroupFilter().toPojo());
        newEntry.setProfileName(searchTabKind.getProfiles().getSelectedProfile().getName());
        newEntry.setCustomizedVisibleColumns(searchTabKind.getCustomizedVisibleColumns());
        controller.addEntry(newEntry);
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // XORs each char with one of five keys chosen by its position modulo 5 and interns the
        // result; running it twice restores the input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    static {
        messages = new String[]{decode(""), decode(""), decode(""), decode("")};
    }
}
