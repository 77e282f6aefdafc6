/*
 * Dialog that edits a spreadsheet export's ExportSettings. It shows two spinners and five
 * checkboxes built with TextOptionsDialog's helpers. The fields start from the settings and are
 * written back only on OK; Cancel leaves the settings as they were.
 */
package com.lannevan.ui.functor.export;

import static com.lannevan.ui.functor.export.TextOptionsDialog.addCheck;
import static com.lannevan.ui.functor.export.TextOptionsDialog.addSpinner;

import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Edits the settings of a spreadsheet export: first row, rows per workbook, cell options, opening the files
 * afterwards, showing this dialog again.
 */
public class SpreadsheetOptionsDialog extends Dialog {
    private final ExportSettings settings;
    private Spinner startRow;
    private Spinner rowLimit;
    private Button wrapText;
    private Button stripFormulas;
    private Button freezeHeader;
    private Button openFiles;
    private Button showAgain;

    public SpreadsheetOptionsDialog(final ExportSettings settings) {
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
        // The upper bound leaves at least one row below the header. For a version with 65536 rows,
        // both spinners stop at 65535.
        final int maxRows = settings.getVersion().getMaxRows() - 1;
        startRow = addSpinner(area, "Header row:", settings.getStartRow(), 1, maxRows);
        rowLimit = addSpinner(area, "Rows per workbook:", settings.getRowLimit(), 1, maxRows);
        wrapText = addCheck(area, "Wrap the text", settings.isWrapText());
        stripFormulas = addCheck(area, "Strip leading formula characters (= + - @)", settings.isStripFormulas());
        freezeHeader = addCheck(area, "Freeze the header row", settings.isFreezeHeader());
        // This checkbox is bound to the showSummary setting; the next one is bound to showDetails.
        openFiles = addCheck(area, "Open the files when done", settings.isShowSummary());
        showAgain = addCheck(area, "Show these options on every export", settings.isShowDetails());
        return area;
    }

    @Override
    protected void okPressed() {
        settings.setStartRow(startRow.getSelection());
        // The row limit is capped so that the header row plus the data rows fit the version. For
        // example, with 65536 max rows, start row 10 and limit 65535, the limit stored is
        // min(65535, 65526) = 65526.
        settings.setRowLimit(Math.min(rowLimit.getSelection(), settings.getVersion().getMaxRows() - startRow.getSelection()));
        settings.setWrapText(wrapText.getSelection());
        settings.setStripFormulas(stripFormulas.getSelection());
        settings.setFreezeHeader(freezeHeader.getSelection());
        settings.setShowSummary(openFiles.getSelection());
        settings.setShowDetails(showAgain.getSelection());
        super.okPressed();
    }
}
