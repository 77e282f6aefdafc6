/*
 * JFace dialog that shows one result in context. Its area is a FileScrollerComposite over the
 * given model, with the result passed as the entry to select and scroll to. The title joins the
 * cache entry's name and location path. The dialog is resizable, never opens higher than y = 50,
 * and has a single default Close button that uses the OK id.
 */
package com.lannevan.ui.table.scrollview;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;
import com.lannevan.ui.table.scrolling.ScrollingTableModel;

import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ResultDetailsDialog extends Dialog {

    private final ScrollingTableModel table;

    private final ResultEntry entry;

    private FileScrollerComposite scroller;

    private static final String titleSeparator = "";

    public ResultDetailsDialog(Shell parentShell, ScrollingTableModel table, ResultEntry entry) {
        super(parentShell);
        this.table = table;
        this.entry = entry;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        boolean debug = FileScrollerComposite.debugEnabled;
        super.configureShell(newShell);
        final CacheEntry cacheEntry = entry.getCacheEntry();

        // String.valueOf writes a null name as the text "null" instead of failing.
        newShell.setText(
                new StringBuilder(
                                          String.valueOf(cacheEntry.getName())
                                                                        ).append(titleSeparator)
                        .append(cacheEntry.getLocation().getPath())
                        .toString());

        // When ScrollingResultTable has counted tables built in debug mode, the static flag is set
        // to the opposite of the value read at the start. JFace configures the shell before it
        // creates the dialog area, so the table built next already sees the new flag.
        if (AbstractTableViewer.sharedCounter != 0) {
            FileScrollerComposite.debugEnabled = !debug;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The area's control is the composite's outer container, not the embedded Swing table.
        this.scroller = new FileScrollerComposite(parent, table, Optional.of(entry));
        return scroller.getContainer();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Point location = super.getInitialLocation(initialSize);
        // Keeps the top edge at least 50 pixels down; for example, a computed y of 10 becomes 50.
        location.y = Math.max(50, location.y);
        return location;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL,
                            true);
    }
}
