/*
 * Shows a modal list of the version folder names passed in, one row each, with a lock image where
 * the flag is true, and on OK starts copying the settings of the selected version. When the dialog
 * is opened from the offering notification it adds a do-not-offer checkbox. That choice is written
 * as a flag file on either OK or Cancel, before the dialog closes. The import reports through a
 * callback: each copied file adds one to a counter, and errors and the final count go to
 * StatusController as events of the import category.
 */
package com.lannevan.ui.application.importing;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.importing.ImportConfigurationHelper.ImportConfigCallback;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user choose the version whose settings are copied into this one. Versions with secured passwords are
 * marked with a lock.
 */
public class ConfigurationImporterDialog extends Dialog {
    private static final Logger log = Logger.getLogger(ConfigurationImporterDialog.class);

    /**
     * The map's iteration order sets the row order and so decides which version is preselected.
     */
    private final Map<String, Boolean> configurations;
    private final boolean fromPopup;
    private Table table;
    /**
     * Exists only when fromPopup is true and is null otherwise, which is why rememberChoice checks
     * for null.
     */
    private Button doNotOfferButton;

    /**
     * @param configurations version folder names and whether their passwords are secured
     * @param fromPopup opened from the notification that offers the import
     */
    public ConfigurationImporterDialog(Shell shell, Map<String, Boolean> configurations, boolean fromPopup)
            throws ExecutionException {
        super(shell);
        this.configurations = configurations;
        this.fromPopup = fromPopup;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import configuration");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Copy the settings of version:");
        table = new Table(area, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(table);
        configurations.forEach((version, secured) -> {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(version);
            if (Boolean.TRUE.equals(secured)) {
                item.setImage(ImageConstants.LOCK_ICON);
            }
        });
        // Preselects the first row; with an empty map the index is out of range, SWT ignores it,
        // and OK then starts no import.
        table.select(0);
        if (fromPopup) {
            doNotOfferButton = new Button(area, SWT.CHECK);
            doNotOfferButton.setText("Do not offer this again");
        }
        return area;
    }

    @Override
    protected void okPressed() {
        // The do-not-offer choice is stored whether or not an import starts.
        rememberChoice();
        // The SINGLE style allows at most one selected row; with none selected, nothing is
        // imported.
        if (table.getSelectionCount() == 1) {
            startImport(table.getSelection()[0].getText());
        }
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        rememberChoice();
        super.cancelPressed();
    }

    private void rememberChoice() {
        if (doNotOfferButton != null && doNotOfferButton.getSelection()) {
            try {
                ConfigurationImporter.createDoNotImportFlag();
            } catch (IOException e) {
                // A failed flag write is only logged; the dialog still closes.
                log.warn(e.getMessage(), e);
            }
        }
    }

    private void startImport(final String version) {
        // The anonymous callback cannot assign a captured local, so the count lives in a final
        // holder.
        final AtomicInteger copied = new AtomicInteger();
        new ImportConfigurationHelper().startImport(version, new ImportConfigCallback() {
            @Override
            public void onFileCopied(String filename) {
                copied.incrementAndGet();
            }

            @Override
            public void onError(String msg) {
                StatusController.getInstance().recordEvent(Severity.ERROR, BookmarkCategory.IMPORT_HOSTS_AND_PROFILES,
                        msg);
            }

            @Override
            public void onComplete() {
                // For example, three onFileCopied calls for version V give the message 'Copied 3
                // settings of version V'.
                StatusController.getInstance().recordEvent(Severity.INFO_FEEDBACK,
                        BookmarkCategory.IMPORT_HOSTS_AND_PROFILES,
                        "Copied " + copied.get() + " settings of version " + version);
            }
        });
    }
}
