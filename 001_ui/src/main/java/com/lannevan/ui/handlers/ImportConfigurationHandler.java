/*
 * Lets the user choose a configuration file, confirm a warning, and import its profiles through
 * the shared configuration controller, then reports the outcome as status events. runCommand
 * builds the file dialog with createFileDialog, opens a warning dialog, and calls importFile only
 * when the first button is chosen. importFile imports the file, then uses allSourcesValid over
 * every shell data source to pick an informational or a warning event. On any exception it logs,
 * records error events through showError and returns failure. A cancelled file dialog or a
 * declined warning still returns success.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.importer.ShellDataSourceValidator;
import com.lannevan.ui.images.ConfigurationDefaults;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Executes the action to import an existing configuration from a file.
 *
 */
public class ImportConfigurationHandler extends SourcesHandler {

	private static final Logger logger = Logger.getLogger(ImportConfigurationHandler.class);
	/**
	 * Looked up from the registry once per handler instance; importFile and allSourcesValid share
	 * it, so validation sees the sources the controller holds after the import.
	 */
	private final ConfigurationController configurationController =
			ApplicationRegistry.getBean(ConfigurationController.class);
	private static final String configFileKey = "";
	private static final String[] dialogStrings = new String[] {
		"", "",
		"", "",
		"", "", "",
		"", "",
		""
	};

	@Override
	public OperationResult runCommand(final ExecutionEvent event, ActionEvent action) throws ExecutionException  {
		OperationResult result = OperationResult.success();
		FileDialog dialog = createFileDialog(event);
		// Blocks until the dialog closes and returns null when it is cancelled.
		final String path = dialog.open();

		if (path == null) {
			return result;
		}

		// Title comes from index 6, message from index 8, buttons from indexes 7 and 9, and button
		// 0 is the default.
		MessageDialog md = new MessageDialog(dialog.getParent(), dialogStrings[6], null,dialogStrings[8],
				MessageDialog.WARNING, new String[] {dialogStrings[7], dialogStrings[9]}, 0);

		// Only the first button (index 7) imports; any other return value leaves the initial
		// success result.
		if (md.open() == 0) {
			result = importFile(path);
		}
		return result;
	}

	private FileDialog createFileDialog(final ExecutionEvent event) {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		FileDialog dialog = new FileDialog(window.getShell(),SWT.SAVE);
		dialog.setText(dialogStrings[1]);
		dialog.setFilterNames(new String[] {dialogStrings[0]});
		dialog.setFilterExtensions(new String[] {dialogStrings[2]});
		// Pre-fills the file name with the default configuration file name.
		dialog.setFileName(ConfigurationDefaults.DEFAULT_CONFIGURATION_FILE_NAME.get());
		return dialog;
	}

	private OperationResult importFile(final String path) {
		try {
			configurationController.importProfiles(new File(path));
			// Check that sources are valid and alert user.
			Severity severity = Severity.INFO_FEEDBACK;
			String message = String.format(dialogStrings[5], path);
			// A single invalid shell source turns the event into a warning with the path inserted
			// into the index 4 text instead of index 5.
			if (!allSourcesValid()) {
				severity = Severity.WARN;
				message = String.format(dialogStrings[4], path);
			}
			StatusController.getInstance().recordEvent(severity, BookmarkCategory.IMPORT_HOSTS_AND_PROFILES, message);
		} catch (final Exception e) {
			// The cause is recorded before the exception itself, so up to two error events appear;
			// showError ignores a null cause.
			logger.error(new StringBuilder(dialogStrings[3]).append(path).toString(), e);
			showError(e.getCause());
			showError(e);
			return OperationResult.failure();
		}
		return OperationResult.success();
	}

	private boolean allSourcesValid() {
		// Each element is cast to DataSource and only shell sources are validated, so an empty
		// list or one with no shell sources counts as valid; the loop stops at the first status
		// that is not OK.
		for (Object source : configurationController.getDataSources()) {
			DataSource dataSource = (DataSource) source;
			if (dataSource instanceof ShellDataSource) {
				ShellDataSource shellSource = (ShellDataSource) dataSource;
				ShellDataSourceValidator validator = new ShellDataSourceValidator(shellSource);
				IStatus status = validator.validate();
				if (!status.isOK()) {
					return false;
				}
			}
		}
		return true;
	}

	private void showError(final Throwable exception) {
		if (exception != null) {
			// Falls back to the class name when the message is null, so the recorded event always
			// has text.
			final String message = null != exception.getMessage() ? exception.getMessage() :
				exception.getClass().getName();
			StatusController.getInstance().recordEvent(Severity.ERROR,
					BookmarkCategory.IMPORT_HOSTS_AND_PROFILES, message);
		}
	}
}
