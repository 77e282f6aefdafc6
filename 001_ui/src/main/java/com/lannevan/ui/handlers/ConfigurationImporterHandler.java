package com.lannevan.ui.handlers;

import com.lannevan.core.config.ConfigurationFile;
import com.lannevan.ui.application.importing.ConfigurationImporterDialog;
import com.lannevan.ui.application.importing.VersionHelper;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("deprecation")
public class ConfigurationImporterHandler extends BaseSearchHandler
{
	/** The messages */
	private static final String[] messages;

	static
	{
		messages = new String[] { decode(""), decode("") };
	}

	/**
	 * Decode an encoded message: each character is XOR-ed with a key cycling over five values
	 * @param encoded
	 *            Encoded text
	 * @return Decoded text
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for (int index = 0; index < chars.length; index++)
		{
			int key;

			switch (index % 5)
			{
				case 0:
					key = 36;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 35;
					break;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		return (new String(chars).intern());
	}
	
	/**
	 * Local comparator to sort the configuration file names
	 */
	class FileNameComparator implements Comparator<String>
	{
		@Override
		public int compare(String fileName1, String fileName2)
		{
			return fileName2.compareToIgnoreCase(fileName1);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lannevan.ui.handlers.BaseSearchHandler#runCommand(org.eclipse.
	 * core.commands.ExecutionEvent, com.lannevan.ui.text.result.ActionEvent)
	 */
	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException
	{
		// Get the active shell
		Shell shell = WorkbenchUtils.getActiveShell();

		// Is operation coming from a popup?
		boolean fromPopup = action != null && action.getKind() == ActionType.OPEN_CONFIGURATION_IMPORTER_POPUP;

		// Import the configuration files
		try
		{
			// Get the list of configuration files and their secure flag
			Map<String,Boolean> files = findConfigurationFiles();

			// Make sure at least one file was found
			if (files.keySet().size() < 1)
			{
				MessageBox message = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES);
				message.setText(messages[0]);
				message.setMessage(messages[1]);
				message.open();
			}
			// Show the import dialog
			else
			{
				new ConfigurationImporterDialog(shell, files, fromPopup).open();
			}
		}
		catch (ExecutionException e)
		{
			throw e;
		}

		// Return the result
		return (OperationResult.success());
	}

	/**
	 * Find all local configuration files
	 * @return Map of configuration file name vs "is secure" flag
	 */
	private Map<String,Boolean> findConfigurationFiles()
	{
		// Get the configuration files
		File[] files = VersionHelper.getConfigurationFiles();

		// Instantiate the list of returned files along the security settings
		Map<String,Boolean> configs = new TreeMap<String,Boolean>(new FileNameComparator());

		// Iterate through all configuration files and check if they are secured or not
		for (File file : files)
		{
			// Get the file name
			String fileName = file.getName();
			ConfigurationFile configuration = new ConfigurationFile(AppPaths.INSTANCE.pathToUserPreferencesFile(), fileName);

			configs.put(fileName, configuration.getPreferences().getSecurityPreferences().isSecurePasswords());
		}

		return (configs);
	}

}
