/*
 * Extends a HeaderFooterDialog with a button bar holding an option checkbox plus OK and Cancel
 * buttons, and records the checkbox state for callers to read through getOptionSelected. The
 * button texts come from the constructor, or from the decoded labels array in the two-argument
 * form. Building the bar also flips the shared AbstractItemModel.equalityToggle when
 * MenuHolder.toggleFlag is set.
 */
package com.lannevan.ui.dialogs.optional;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractOptionalOkCancelDialog extends HeaderFooterDialog {
    private Button optionCheckbox;
    private boolean optionSelected;
    private final String okLabel;
    private final String cancelLabel;

    // Labels are stored XOR-encoded and decoded when the class loads
    private static final String[] labels = {decode(""), decode(""), decode("")};

    protected AbstractOptionalOkCancelDialog(Shell shell, String title, String okLabel, String cancelLabel) {
        super(shell, title);

        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    /**
     * Falls back to labels[0] and labels[1] for the OK and Cancel texts.
     */
    protected AbstractOptionalOkCancelDialog(Shell shell, String title) {
        this(shell, title, labels[0], labels[1]);
    }

    /**
     * Reads the field the checkbox listener keeps current, so the value stays available after the
     * widgets are disposed; it is false until the box is ticked.
     */
    public boolean getOptionSelected() {
        return optionSelected;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The cast requires the bar to use a GridLayout. One column is added here for the
        // checkbox, which is created directly rather than through createButton, the method that
        // widens the grid for each button.
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;

        this.optionCheckbox = new Button(parent, SWT.CHECK);
        optionCheckbox.setText(labels[2]);
        // Reopening the dialog shows the last chosen state, since optionSelected outlives the
        // widgets.
        optionCheckbox.setSelection(optionSelected);

        this.optionCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                optionSelected = optionCheckbox.getSelection();
            }
        });

        // OK is made the default button; Cancel is not.
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, cancelLabel, false);
        // Flips the static flag read by AutocompleteComponent's constructor each time the bar is
        // built while toggleFlag is true.
        if(MenuHolder.toggleFlag)
        AbstractItemModel.equalityToggle=!AbstractItemModel.equalityToggle;
    }

    /**
     * Same cycling XOR scheme with masks 109, 104, 63, 111 and 35; index 4 falls to the default
     * and uses 35.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
