package com.lannevan.ui.application.importing;

import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.FileSeparators;
import com.lannevan.ui.images.PathPreferences;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Helper class that copies old configuration files from the old version
 * directory.
 * 
 * 
 */
public final class ConfigurationImporter {

	public static final Logger logger = Logger.getLogger(ConfigurationImporter.class);

	/**
	 * Creates a flag to not import
	 * 
	 * @throws IOException
	 */
	public static void createDoNotImportFlag() throws IOException {
		File file = new File(AppPaths.INSTANCE.pathToDoNotImportFlagFile());
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (final IOException e) {
			throw e;
		}
	}

	/**
	 * Checks if the flag not to import exists
	 */
	public static boolean doNotImportFlagExists() {
		File file = new File(AppPaths.INSTANCE.pathToDoNotImportFlagFile());
		return file.exists();
	}

	/**
	 * Copies the configuration files located in a specific version directory
	 * 
	 * @param version
	 *            The version of the configuration files to copy
	 * @param preferences
	 *            Updated security preferences used during copying
	 * @param callback
	 * @throws IOException
	 */
	public static synchronized void copyConfigurationFrom(final String version,
			final SecurityPreferences preferences,
			final com.lannevan.ui.application.importing.ImportConfigurationHelper.ImportConfigCallback callback)
			throws IOException {

		final File dotRetroFile = new File(AppPaths.INSTANCE.pathToRetroHomeFolder());
		// create home folder
		if (!dotRetroFile.exists()) {
			dotRetroFile.mkdir();
		}

		// Create Flag not to import before any configuration files are copied
		createDoNotImportFlag();

		// copy all the configurations
		StringBuilder sourcePath = new StringBuilder(String.valueOf(PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.get())).append(
				FileSeparators.SYSTEM_FILE_SEPARATOR.get()).append(version);
		final File sourceDirectory = new File(sourcePath.toString());
		if (sourceDirectory.exists()) {
			FileUtils.copyDirectory(sourceDirectory, dotRetroFile, new DirectoryCopyFilter(callback));
		}
	}

}
