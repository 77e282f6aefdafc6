package com.lannevan.ui.dialogs.general;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Plain modal dialog with OK and Cancel buttons.
 */
public class GeneralDialog extends Dialog {

    public GeneralDialog(Shell parentShell) {
        super(parentShell);
    }
}
