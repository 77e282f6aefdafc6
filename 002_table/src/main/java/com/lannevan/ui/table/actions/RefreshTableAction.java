/*
 * Menu action that asks the given ResultViewer to refresh. It sets a label but no image or
 * tooltip, and this class never changes its enabled state.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.contextmenu.ResultViewer;

import org.eclipse.jface.action.Action;

public class RefreshTableAction extends Action {
    /**
     * Held for the action's whole lifetime. run calls refresh on it every time, so it has to be
     * non-null.
     */
    private final ResultViewer table;

    private final static String TEXT;

    static {
        TEXT = decode("");
    }

    public RefreshTableAction(ResultViewer table) {
        setText(TEXT);
        this.table = table;
    }

    public void run() {
        this.table.refresh();
    }

    // Texts are stored XOR-encoded with a rolling five-value key.
    private static String decode(String text) {
        // Uses the same rolling XOR scheme as the other actions but with its own five keys, so
        // encoded texts cannot be shared between these classes.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
