/*
 * Exports the result table of the selected tab to a file the user picks. runCommand accepts only
 * tabs whose kind is a TabItemFunctor and may first ask the user to confirm warnings from the
 * detail model. chooseAndSave then shows a save dialog, adjusts the file extension and confirms
 * any overwrite. selectExportJob picks a workbook or text writer from the chosen filter extension,
 * sometimes after an options dialog. An ExportTask runs that writer off the calling thread, using
 * the shell's progress monitor or a NullProgressMonitor. Static fields keep the last extension and
 * settings for each export kind across runs and are shared by all instances.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.TableProgressBarsManager;
import com.lannevan.ui.application.h.TableProgressComposite;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.functor.export.ExportSettings;
import com.lannevan.ui.functor.export.SplitSettings;
import com.lannevan.ui.functor.export.SpreadsheetOptionsDialog;
import com.lannevan.ui.functor.export.TextOptionsDialog;
import com.lannevan.ui.functor.export.TextSplitWriter;
import com.lannevan.ui.functor.export.WorkbookSplitWriter;
import com.lannevan.ui.functor.model.ExportTask;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.functor.searchtail.TabItemFunctor;
import com.lannevan.ui.handlers.confirm.ConfirmContent;
import com.lannevan.ui.handlers.confirm.OptionalConfirmDialog;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.core.api.status.Severity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Executors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.poi.ss.SpreadsheetVersion;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles event of export Search result to spreadsheet or other formats
 */
public class SaveHandler extends BaseSearchHandler {

    private static final String spareText;
    private static final String extraText;
    private static final String reservedText;
    private static final String[] fileExtensions;
    private static final String[] filterNames;
    /**
     * Starts as the first entry of fileExtensions and changes only once a file has been accepted;
     * it builds the default file name and preselects the dialog filter.
     */
    private static String lastFilterExtension;
    /**
     * These three hold the settings last confirmed in an options dialog and seed the next export
     * of the same kind; they stay null until such a dialog returns OK.
     */
    private static ExportSettings lastSpreadsheetExport;
    private static ExportSettings lastLegacySpreadsheetExport;
    private static SplitSettings lastTextExport;
    /**
     * Once set to true from the confirm dialog's option, later runs of this instance skip the
     * warning check entirely.
     */
    private boolean replaceExisting;
    /**
     * By use: index 0 is a format taking the file name and 1 the title of the overwrite prompt; 3
     * is a class name loaded on macOS and 4 its failure message; 2, 5 and 6 are compared with the
     * chosen extension.
     */
    private static final String[] messages;

    static {
        // Runs once at class load; lastFilterExtension is assigned last because it reads
        // fileExtensions[0]. fileExtensions and filterNames are paired by index in the file
        // dialog.
        extraText = decode("");
        spareText = decode("");
        reservedText = decode("");
        messages = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode("") };
        fileExtensions = new String[] { decode(""), decode(""), decode("") };
        filterNames = new String[] { decode(""), decode(""), decode("") };
        lastFilterExtension = fileExtensions[0];
    }

    /** Reverses the XOR applied to the embedded string constants. */
    private static String decode(final String text) {
        // Each character is XORed with one of five keys chosen by index mod 5, so index 7 uses key
        // 18; XOR undoes itself, so the same pass both encodes and decodes.
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public OperationResult runCommand(final ExecutionEvent event, final ActionEvent actionEvent)
            throws ExecutionException {
        // Tabs of any other kind fall through to a plain success without exporting.
        BaseTabItem selectedTab = WorkbenchUtils.getSelectedTab();
        final ItemModel tabKind = selectedTab.getTabKind();
        if (tabKind instanceof TabItemFunctor && (replaceExisting
                || checkWarnings((TabItemFunctor) tabKind))) {
            return chooseAndSave(selectedTab.getParent().getShell(), (TabItemFunctor) tabKind);
        }
        return OperationResult.success();
    }

    private boolean checkWarnings(final TabItemFunctor functor) {
        // An empty status means there is nothing to confirm, so the export goes ahead.
        return functor.getDetailModel().getStatus().map(
                content -> confirmWarnings(functor, content)).orElse(true);
    }

    private boolean confirmWarnings(final TabItemFunctor functor, final ConfirmContent content) {
        // For optional content the message is logged against the tab with line breaks turned into
        // commas, and the dialog is reached only when abortFlag is set.
        if (!!content.isOptional()) {
            StatusController.getInstance().recordEventForTab(Severity.WARN, functor,
                    content.getMessage().replace('\n', ','));
            if (!abortFlag) {
                return false;
            }
        }
        final OptionalConfirmDialog dialog
                = new OptionalConfirmDialog(content);
        if (dialog.open() == IDialogConstants.OK_ID) {
            // Keeping the dialog's option here makes runCommand skip checkWarnings on later calls.
            replaceExisting = dialog.getOptionSelected();
            return true;
        }
        return false;
    }

    private OperationResult chooseAndSave(final Shell shell, final TabItemFunctor functor) {
        // The default name is built from the functor and the extension used last.
        final Optional<FileChoice> choice = chooseFile(new ExportNameBuilder().buildFileName(
                functor, lastFilterExtension));
        if (choice.isPresent()) {
            final TableProgressComposite composite = TableProgressBarsManager.getInstance().getComposite(shell);
            // Without a progress composite for this shell, a NullProgressMonitor lets the export
            // run without a visible progress bar.
            final IProgressMonitor monitor = composite != null ? composite.getProgressMonitor()
                    : new NullProgressMonitor();
            saveWithProgress(choice.get(), functor, monitor);
        }
        // Reports success even when the user cancelled the dialog.
        return OperationResult.success();
    }

    private Optional<FileChoice> chooseFile(final String fileName) {
        final FileDialog dialog = createFileDialog(fileName);
        final String selected = dialog.open();
        // A cancelled dialog returns a blank or null path, which ends the save.
        if (StringUtils.isBlank(selected)) {
            return Optional.empty();
        }
        // The extension comes from the selected filter, not from the typed name, and withExtension
        // makes the name agree with it.
        final String filterExtension = dialog.getFilterExtensions()[dialog.getFilterIndex()];
        final Path path = Paths.get(withExtension(selected, filterExtension));
        if (Files.exists(path) && !MessageDialog.openConfirm(WorkbenchUtils.getActiveShell(), messages[1],
                String.format(messages[0], path.getFileName()))) {
            return Optional.empty();
        }
        // Remembered only after the overwrite prompt passes, so a declined overwrite leaves the
        // previous choice in place.
        lastFilterExtension = filterExtension;
        return Optional.of(new FileChoice(lastFilterExtension, path));
    }

    private FileDialog createFileDialog(final String fileName) {
        FileDialog dialog = null;
        // On macOS the dialog is built by reflection in createMacFileDialog; elsewhere a standard
        // SWT save dialog is used.
        if (SystemUtils.IS_OS_MAC) {
            dialog = createMacFileDialog();
        } else {
            dialog = new FileDialog(WorkbenchUtils.getActiveShell(), SWT.SAVE);
        }
        dialog.setFilterNames(filterNames);
        dialog.setFilterExtensions(fileExtensions);
        dialog.setFileName(fileName);
        dialog.setFilterIndex(findFilterIndex());
        return dialog;
    }

    private int findFilterIndex() {
        return Arrays.asList(fileExtensions).indexOf(lastFilterExtension);
    }

    private FileDialog createMacFileDialog() {
        try {
            // The class named by messages[3] must have a (Shell, int) constructor and be a
            // FileDialog; any failure, including a failed cast, is rethrown unchecked with
            // messages[4].
            Class<?> dialogClass = Class.forName(messages[3]);
            return (FileDialog) dialogClass.getConstructor(Shell.class, int.class).newInstance(
                    WorkbenchUtils.getActiveShell(), SWT.SAVE);
        } catch (final Exception e) {
            throw new RuntimeException(messages[4], e);
        }
    }

    private void saveWithProgress(final FileChoice choice, final TabItemFunctor functor,
            final IProgressMonitor monitor) {
        final Optional<SplitWriter> writer = selectExportJob(choice, functor, monitor);
        if (writer.isPresent()) {
            final ResultCollector collector = functor.getDetailModel();
            // The task runs on a pool thread, so this method returns at once and the UI thread is
            // not blocked while writing.
            Executors.newCachedThreadPool().execute(new ExportTask(
                    writer.get(), collector, monitor));
        }
    }

    private Optional<SplitWriter> selectExportJob(final FileChoice choice, final TabItemFunctor functor,
            final IProgressMonitor monitor) {
        final String extension = choice.getExtension();
        // Only the two extensions in messages[5] and messages[6] go to the workbook writer; every
        // other extension is written as text.
        if (extension.equals(messages[6]) || extension.equals(messages[5])) {
            return createSpreadsheetJob(choice, functor, monitor);
        }
        return createTextJob(choice, functor, monitor);
    }

    private Optional<SplitWriter> createSpreadsheetJob(final FileChoice choice, final TabItemFunctor functor,
            final IProgressMonitor monitor) {
        final ExportSettings settings = newSpreadsheetExport(functor, choice);
        // When the settings do not ask for details, no dialog is shown and these settings are not
        // remembered.
        if (!settings.isShowDetails()) {
            return Optional.of(new WorkbookSplitWriter(settings));
        }
        if (new SpreadsheetOptionsDialog(settings).open() == Dialog.OK) {
            // Confirmed settings are stored before the writer is built, so a later export of this
            // kind starts from them.
            rememberExport(settings);
            if (!abortFlag) {
                return Optional.of(new WorkbookSplitWriter(settings));
            }
        }
        return Optional.empty();
    }

    private ExportSettings newSpreadsheetExport(final TabItemFunctor functor,
            final FileChoice choice) {
        // The messages[2] extension selects the newer workbook format and its remembered settings;
        // every other spreadsheet extension uses the older format and the legacy settings.
        if (choice.getExtension().equals(messages[2])) {
            return new ExportSettings(functor, SpreadsheetVersion.EXCEL2007, choice.getPath(),
                    lastSpreadsheetExport);
        }
        return new ExportSettings(functor, SpreadsheetVersion.EXCEL97, choice.getPath(),
                lastLegacySpreadsheetExport);
    }

    private void rememberExport(final ExportSettings settings) {
        // For EXCEL2007, lastSpreadsheetExport is set and the method returns unless abortFlag is
        // set, in which case the legacy field is set as well.
        if (settings.getVersion() == SpreadsheetVersion.EXCEL2007) {
            lastSpreadsheetExport = settings;
            if (!abortFlag) {
                return;
            }
        }
        lastLegacySpreadsheetExport = settings;
    }

    private Optional<SplitWriter> createTextJob(final FileChoice choice, final TabItemFunctor functor,
            final IProgressMonitor monitor) {
        // Seeded with the last confirmed text settings, which are null before the first one.
        final SplitSettings settings = new SplitSettings(functor, choice.getPath(), lastTextExport);
        if (!settings.isShowDetails()) {
            return Optional.of(new TextSplitWriter(settings));
        }
        if (new TextOptionsDialog(settings).open() == Dialog.OK) {
            // Remembered only after OK, so cancelling keeps the previous text settings.
            lastTextExport = settings;
            if (!abortFlag) {
                return Optional.of(new TextSplitWriter(settings));
            }
        }
        return Optional.empty();
    }

    /** Adds proper extension to filename */
    private String withExtension(final String fileName, final String filterExtension) {
        String result = fileName;
        // The first character of the filter extension is dropped and the rest is compared with the
        // end of the name.
        final String extension = filterExtension.substring(1);
        // A name that already ends with the extension is returned unchanged.
        if (!result.endsWith(extension)) {
            final int suffixStart = result.lastIndexOf("");
            if (suffixStart != -1) {
                final String suffix = result.substring(suffixStart);
                // The current suffix is replaced only when it is the ending of some known
                // extension.
                if (Arrays.asList(fileExtensions).stream().anyMatch(
                        known -> known.endsWith(suffix))) {
                    result = StringUtils.removeEnd(result, suffix);
                    result = result.concat(extension);
                }
            }
        }
        return result;
    }

    /** Result of chooseFile() */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    class FileChoice {
        /**
         * Non-static inner class holding the chosen filter extension and the resolved path for one
         * save.
         */
        private final String extension;
        private final Path path;
    }
}
