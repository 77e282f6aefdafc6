/*
 * Dialog that edits a text export's SplitSettings: lines per file, whether to open the files
 * afterwards, and whether to show the options again. Values are written back only on OK. Its
 * static addSpinner and addCheck helpers also build the spreadsheet options dialog, both in a
 * two-column grid.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Edits the settings of a text export: the lines per file, opening the files afterwards, showing this dialog again.
 */
public class TextOptionsDialog extends Dialog {
    private final SplitSettings settings;
    private Spinner splitRows;
    private Button openFiles;
    private Button showAgain;

    public TextOptionsDialog(final SplitSettings settings) {
        super(WorkbenchUtils.getActiveShell());
        this.settings = settings;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Export to " + settings.getFileName2());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(area);
        splitRows = addSpinner(area, "Lines per file:", settings.getSplitRows(), 1, SplitSettings.MAX_SPLIT_ROWS);
        openFiles = addCheck(area, "Open the files when done", settings.isShowSummary());
        showAgain = addCheck(area, "Show these options on every export", settings.isShowDetails());
        return area;
    }

    /**
     * The start value is clamped into [min, max] before setValues, because SWT ignores a selection
     * out of range. For example, a stored 0 with min 1 shows 1. The spinner has no digits, a step
     * of 1 and a page step of 100.
     */
    static Spinner addSpinner(final Composite parent, final String label, final int value, final int min, final int max) {
        new Label(parent, SWT.NONE).setText(label);
        final Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setValues(Math.max(min, Math.min(max, value)), min, max, 0, 1, 100);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(spinner);
        return spinner;
    }

    static Button addCheck(final Composite parent, final String label, final boolean selected) {
        final Button check = new Button(parent, SWT.CHECK);
        check.setText(label);
        check.setSelection(selected);
        // Spanning two columns puts each checkbox on its own row, below the label and spinner
        // pairs.
        GridDataFactory.fillDefaults().span(2, 1).applyTo(check);
        return check;
    }

    @Override
    protected void okPressed() {
        settings.setSplitRows(splitRows.getSelection());
        settings.setShowSummary(openFiles.getSelection());
        settings.setShowDetails(showAgain.getSelection());
        super.okPressed();
    }
}
