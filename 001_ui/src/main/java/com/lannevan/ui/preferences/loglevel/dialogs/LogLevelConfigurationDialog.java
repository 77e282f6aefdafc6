/*
 * Edits a log-level configuration in place. open(LogLevelConfiguration) stores the target and
 * opens the dialog, createDialogArea fills the name field and the two check boxes from it, and
 * okPressed writes them back before closing. Cancel never writes, so the configuration stays as it
 * was.
 */
package com.lannevan.ui.preferences.loglevel.dialogs;

import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the name and the pattern matching options of a log-level configuration.
 */
public class LogLevelConfigurationDialog extends Dialog {

    /**
     * Must be set through open(LogLevelConfiguration) before the dialog area is built, because
     * createDialogArea reads it; the inherited open() alone leaves it unset.
     */
    private LogLevelConfiguration configuration;
    private Text nameText;
    private Button delimitedButton;
    private Button allCharsButton;

    public LogLevelConfigurationDialog() {
        // Display.getCurrent() is non-null only on the UI thread, so the dialog must be
        // constructed there.
        super(Display.getCurrent().getActiveShell());
    }

    /** Opens the dialog on the configuration; OK writes the changes into it. */
    public int open(LogLevelConfiguration configuration) {
        this.configuration = configuration;
        return open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Log level configuration");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(area);
        new Label(area, SWT.NONE).setText("Name:");
        nameText = new Text(area, SWT.BORDER);
        // A null name is shown as an empty field.
        nameText.setText(configuration.getName() == null ? "" : configuration.getName());
        GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).applyTo(nameText);
        delimitedButton = new Button(area, SWT.CHECK);
        delimitedButton.setText("Patterns match whole words only");
        delimitedButton.setSelection(configuration.isPatternsNonAlphanumericallyDelimited());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(delimitedButton);
        allCharsButton = new Button(area, SWT.CHECK);
        allCharsButton.setText("Allow patterns of any characters");
        allCharsButton.setSelection(configuration.isAllCharsPatternAllowed());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(allCharsButton);
        // OK is enabled only while the trimmed name is non-empty. The listener runs on later
        // edits, after the button bar has been created, so getButton(OK) exists when it is called.
        nameText.addModifyListener(e -> getButton(OK).setEnabled(!nameText.getText().trim().isEmpty()));
        return area;
    }

    @Override
    protected void okPressed() {
        // The stored name is trimmed, so "  Errors " becomes "Errors". The fields are written
        // before super.okPressed() sets the OK return code and closes the dialog.
        configuration.setName(nameText.getText().trim());
        configuration.setPatternsNonAlphanumericallyDelimited(delimitedButton.getSelection());
        configuration.setAllCharsPatternAllowed(allCharsButton.getSelection());
        super.okPressed();
    }
}
