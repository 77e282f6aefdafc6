package com.lannevan.ui.application.importing;

import com.lannevan.ui.application.importing.ImportConfigurationHelper.ImportConfigCallback;
import com.lannevan.ui.images.ConfigurationDefaults;
import com.lannevan.ui.images.FileSuffixes;

import java.io.File;
import java.io.FileFilter;

/**
 * {@link FileFilter} used by the {@link ConfigurationImporter} to filter out
 * files that don't need to be copied
 * 
 * 
 */
final class DirectoryCopyFilter implements FileFilter {

	private final ImportConfigCallback callback;

	/**
	 * Creates a new {@link DirectoryCopyFilter} using the specified callback
	 * to record the file copy
	 * 
	 * @param callback
	 *            {@link ImportConfigCallback} that is used to record the
	 *            file that is copied
	 */
	public DirectoryCopyFilter(final ImportConfigCallback callback) {
		this.callback = callback;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return shouldCopyDirectory(file);
		}
		return shouldCopyFile(file);
	}

	/**
	 * Returns <code>true</code> if the specified file is a configuration file
	 * that should be copied
	 * 
	 * @param file
	 *            {@link File} to analyze if it should be copied
	 * @return <code>true</code> if if the specified file is a configuration file
	 *         that should be copied
	 */
	private boolean shouldCopyFile(final File file) {
		if (!file.getName().endsWith(FileSuffixes.XML_FILE_SUFFIX.get())) {
			return false;
		}

		if (ConfigurationDefaults.LAST_SESSION_VIEW_FILE_NAME.get().equals(file.getName())) {
			return false;
		}

		recordFile(file);
		return true;
	}

	/**
	 * Returns <code>true</code> if the specified directory is a configuration
	 * directory that should be copied
	 * 
	 * @param file
	 *            {@link File} to analyze if it should be copied
	 * @return <code>true</code> if if the specified directory is a configuration
	 *         directory that should be copied
	 */
	private boolean shouldCopyDirectory(final File file) {

		if (file.getName().startsWith(".")) {
			return false;
		}

		recordFile(file);
		return true;
	}

	/**
	 * Records the copied file
	 * 
	 * @param file
	 *            File that was copied
	 */
	private void recordFile(final File file) {
		callback.onFileCopied(file.getName());
	}

}
