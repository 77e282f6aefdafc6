package com.lannevan.ui.application.importing;

import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.bookmark.BookmarkControllerImpl;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.history.impl.HistoryControllerImpl;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.io.File;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class to import configuration files a manageable way
 * 
 * 
 */
public class ImportConfigurationHelper {

	final static Logger logger = Logger.getLogger(ImportConfigurationHelper.class);

	final UserPreferencesController userPreferencesController = ApplicationRegistry
			.getBean(UserPreferencesController.class);

	/**
	 * Callback to importing configuration
	 * 
	 * 
	 */
	public interface ImportConfigCallback {

		/**
		 * Called when a configuration file is accepted for copying
		 * 
		 * @param filename
		 */
		void onFileCopied(String filename);

		/**
		 * Called when import completes
		 */
		void onComplete();

		/**
		 * Called when an error occurs
		 * 
		 * @param msg
		 */
		void onError(String msg);

	}

	/**
	 * Start importing job
	 * 
	 * @param version
	 *            the version to the configuration is imported
	 * @param callback
	 */
	public void startImport(final String version, final ImportConfigCallback callback) {
		final SecurityPreferences securityPreferences = userPreferencesController.getPreferences()
				.getSecurityPreferences();

		new Job(jobName) {

			/**
			 * Log error
			 */
			private static final String errorMessage = "";

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					ConfigurationImporter.copyConfigurationFrom(version, securityPreferences, callback);
					runImport(securityPreferences, callback);

				} catch (final Exception e) {
					callback.onError(e.getMessage());
					logger.error(errorMessage, e);

				} finally {
					callback.onComplete();
				}
				return Status.OK_STATUS;
			}

		}.schedule();

	}

	public static int counter;
		
	/**
	 * @param security
	 * @param callback
	 */
	private void runImport(final SecurityPreferences security, final ImportConfigCallback callback) {
	
		importSecurityPreferences(security, callback);
		importConfigurationFile();
		reloadBookmarks();
		reloadHistory();
	}

	/**
	 * @param callback
	 * @param securityPrefs
	 */
	private void importSecurityPreferences(final SecurityPreferences securityPrefs,
			final ImportConfigCallback callback) {
		userPreferencesController.persist();
		userPreferencesController.getPreferences().setSecurityPreferences(securityPrefs);
		// Run on the UI thread and wait until it is done
		final Semaphore semaphore = new Semaphore(1);
		semaphore.acquireUninterruptibly();
		Display.getDefault().asyncExec(new Runnable() {

			/**
			 * Log error
			 */
			private static final String errorMessage = "";

			@Override
			public void run() {
				try {
					// reload now imported security configuration
					userPreferencesController.resetDefaults();

				} catch (final Exception e) {
					callback.onError(e.getMessage());
					logger.error(errorMessage, e);
				} finally {
					semaphore.release();
				}
			}
		});
		semaphore.acquireUninterruptibly();
	}

	private void reloadHistory() {
		final HistoryControllerImpl historyController = HistoryControllerImpl.getInstance();
		historyController.reload();
	}

	private void importConfigurationFile() {
		final ConfigurationController configurationController = ApplicationRegistry
				.getBean(ConfigurationController.class);
		final AppPaths locator = AppPaths.INSTANCE;
		configurationController.importProfiles(new File(locator.pathToConfigurationFile()));
	}

	private static final String jobName = "";

	private void reloadBookmarks() {
		final BookmarkControllerImpl bookmarkController = BookmarkControllerImpl.getInstance();
		bookmarkController.reload();
	}

}
