/*
 * Shows a ConfirmContent's title and message in a dialog built on AbstractOptionalOkCancelDialog.
 * The constructor hands the title and two STRINGS entries to the base class, and createContent
 * later adds a bordered composite holding the message as one label.
 */
package com.lannevan.ui.handlers.confirm;

import com.lannevan.ui.dialogs.optional.AbstractOptionalOkCancelDialog;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Implements the optional confirm dialog.
 */
public class OptionalConfirmDialog extends AbstractOptionalOkCancelDialog {
    /* Message label */
    private Label messageLabel;
    private final ConfirmContent content;
    
    /**
     * Display.getCurrent() returns null off the SWT UI thread, so this dialog must be constructed
     * on that thread.
     */
    public OptionalConfirmDialog(ConfirmContent content) {
        super(Display.getCurrent().getActiveShell(), content.getTitle(), STRINGS[1], STRINGS[0]);
        this.content = content;
    }
    
    @Override
    protected void createContent(Composite parent) {
        // Created on the parent's parent, so it is a sibling of the passed composite rather than
        // its child; it grabs spare space both ways.
        final Composite composite = new Composite(parent.getParent(), SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().spacing(10, 5).margins(10, 10).applyTo(composite);
        
        messageLabel = new Label(composite, SWT.NONE);
        messageLabel.setText(content.getMessage());
    }
    
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };
    
    /** Reverses the XOR masking of the stored strings. */
    private static String decode(String masked) {
        // Each character is XORed with a key picked by its index modulo 5, so the keys repeat
        // every five characters and the result is interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
