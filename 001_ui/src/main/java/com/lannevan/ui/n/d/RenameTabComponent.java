/*
 * Shows a small popup for renaming a tab: a prompt label and a single-line text field prefilled
 * with the tab name that the search model currently reports. fillDialogArea builds the widgets,
 * creates a tooltip, and hands the text field, the tooltip and the search model to a
 * TabSearchListener, which receives the field's traversal key events. The popup has no button bar,
 * so that listener handles all keyboard interaction. Callers may set a screen position with
 * setLocation2 before the popup opens. A dispose listener on the dialog area detaches the
 * traversal listener again.
 */
package com.lannevan.ui.n.d;

import com.lannevan.ui.popup.Popup;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A popup dialog for renaming tabs
 */
public class RenameTabComponent extends Popup {

    /**
     * Upper bound on the number of characters the rename field accepts; fillDialogArea applies it.
     */
    final static int textLimit = 30;
    private final TabItemSearchModel searchModel;
    Text textField;
    /**
     * Position set by setLocation2. It stays null until that call, and getInitialLocation then
     * keeps the position it is given.
     */
    private Point location;
    /**
     * Created in fillDialogArea before attachListeners runs, so the same instance can be passed to
     * TabSearchListener.
     */
    private DefaultToolTip tooltip;

    public RenameTabComponent(Control parentShell, TabItemSearchModel searchModel) {
        super(parentShell, false);
        this.searchModel = searchModel;
    }

    public void setLocation2(Point p) {
        this.location = p;
    }

    @Override
    protected void fillDialogArea(Composite dialogArea) {
        dialogArea.setBackground(ColorPalette.getColor(1));
        tooltip = createTooltip(dialogArea);
        Label l = new Label(dialogArea, SWT.NONE);
        l.setBackground(ColorPalette.getColor(1));
        // The prompt puts the current tab name between two entries of labels, entry 1 before it
        // and entry 0 after it.
        l.setText(labels[1] + getSearchText() + labels[0]);
        textField = new Text(dialogArea, SWT.BORDER);
        textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textField.setText(getSearchText());
        textField.setTextLimit(textLimit);
        // Selecting the whole prefilled name means the first keystroke replaces it instead of
        // appending to it.
        textField.setSelection(0, getSearchText().length());
        // Must come last, because the listener needs both textField and tooltip to exist already.
        attachListeners(dialogArea);
    }

    @Override
    protected Point getInitialLocation(Point w) {
        // For example, if setLocation2 was never called, the popup opens at the position w that it
        // was given.
        return location == null ? w : location;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        return parent;
    }

    private void attachListeners(Composite parent) {
        var searchListener = new TabSearchListener(this, tooltip, textField, searchModel);
        textField.addTraverseListener(searchListener);
        parent.addDisposeListener(createDisposeListener(searchListener));
    }

    private DisposeListener createDisposeListener(TabSearchListener searchListener) {
        return new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // The traverse listener is removed only while WorkbenchUtils reports the text
                // field as live. Otherwise the removal is skipped.
                if (WorkbenchUtils.isLive(textField))
                    textField.removeTraverseListener(searchListener);
            }
        };
    }

    private DefaultToolTip createTooltip(Composite parent) {
        var tt = new DefaultToolTip(parent, 4096, true);
        tt.setPopupDelay(500);
        tt.setHideDelay(5000);
        tt.setImage(ImageConstants.TOOLTIP_ICON);
        return tt;
    }

    /**
     * Reads the name from the search model on every call. fillDialogArea calls it three times: for
     * the label, the field text and the selection length.
     */
    private String getSearchText() {
        return searchModel.getTabName();
    }

    // Reverses the XOR masking applied to the stored label texts.
    private static String decode(String value) {
        char[] cs = value.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 7;
                    break;
                default:
                    mask = 105;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }

    /**
     * Filled once by the static initializer below when the class is initialized. fillDialogArea
     * reads entries 0 and 1.
     */
    private static final String[] labels;
    static {
        var s = new String[2];
        s[0] = decode("");
        s[1] = decode("");
        labels = s;
    }
}
