/*
 * Opens the first selected result entry as a new FileScrollerTabItem in the main tab folder.
 * setEntries must be called with the current selection first. It stores the array and enables the
 * action only when the array is non-empty. run later reads element 0 of that stored array.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.searchtail.FileScrollerTabItem;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.n.d.MainTabFolder;
import com.lannevan.ui.table.scrollview.ResultDetailsDialog;
import com.lannevan.ui.table.scrolling.ScrollingTableModel;
import com.lannevan.ui.table.scrolling.TableModelFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class OpenEntryAction extends Action {
    private static final boolean DEBUG = false;

    private final static String[] TEXTS;

    private final TableModelFactory tableModel = new TableModelFactory();

    private ResultEntry[] entry;

    static {
        // Index 1 is the label and index 0 is the tooltip, as the constructor uses them.
        TEXTS = new String[]{decode(""), decode("")};
    }

    public OpenEntryAction() {
        setText(TEXTS[1]);
        setToolTipText(TEXTS[0]);
        setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.OPEN_ENTRY));
    }

    public void setEntries(ResultEntry[] entry) {
        this.entry = entry;
        // Null and zero-length arrays both disable the action.
        setEnabled((entry != null) && (entry.length > 0));
    }

    public void run() {
        // Only null is checked here. The empty case is left to the enablement set in setEntries.
        if (this.entry != null) {
            // Only the first entry is opened, even when several are selected.
            FileScrollerTabItem resultTarget = new FileScrollerTabItem(this.entry[0]);
            MainTabFolder.getInstance().showResult(resultTarget);
        }
    }

    private ResultDetailsDialog createTableDialog(final ScrollingTableModel tableModel) {
        return new ResultDetailsDialog(Display.getCurrent().getActiveShell(), tableModel, this.entry[0]);
    }

    // Texts are stored XOR-encoded with a rolling five-value key.
    private static String decode(String text) {
        // Each char is XORed with a key chosen by its index modulo 5, so the key cycle repeats
        // every five chars. XOR undoes itself, and intern returns one shared instance for equal
        // results.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
