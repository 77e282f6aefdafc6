package com.lannevan.ui.c.f.b;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.shell.path.ShellPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IObservableList;

/**
 * Provides a simple way to manage the system profiles.
 */
final class SystemProfiles {

	private static DataProfile allSources = DataProfile.createSystem(SystemProfileType.ALL_SOURCES.getName());
	private static DataProfile localSources = DataProfile.createSystem(SystemProfileType.ALL_LOCAL_SOURCES.getName());
	private static DataProfile remoteSources = DataProfile.createSystem(SystemProfileType.ALL_REMOTE_SOURCES.getName());
	private static DataProfile withDateSources = DataProfile.createSystem(SystemProfileType.ALL_WITH_DATE_SOURCES.getName());

	SystemProfiles() {
	}

	/** Clears paths from this instance. */
	void clearPaths() {
		allSources.removeAllDataPaths();
		localSources.removeAllDataPaths();
		remoteSources.removeAllDataPaths();
		withDateSources.removeAllDataPaths();
	}

	/**
	 * Syncs the data paths of the profiles contained in the parameter collection with this instance.
	 *
	 * @param profilesToSync The profiles (instances of {@link DataProfile}) to sync against this instance.
	 */
	void syncPaths(final IObservableList profilesToSync) {
		for (final Object object : profilesToSync) {
			if (this.isPersistent(object)) {
				final DataProfile profile = (DataProfile) object;
				for (final Object path : profile.getDataPaths()) {
					this.addPath((DataPath) path);
				}
			}
		}
	}

	/**
	 * Gets the system profiles (all, all local, all remote, all with date) as a list.
	 *
	 * @return List containing the system profiles.
	 */
	List<DataProfile> getAll() {
		final List<DataProfile> retList = new ArrayList<DataProfile>();
		Collections.addAll(retList, allSources, localSources, remoteSources, withDateSources);

		return retList;
	}

	private boolean isPersistent(final Object object) {
		boolean result = false;

		if (object instanceof DataProfile) {
			final DataProfile profile = (DataProfile) object;
			if (!profile.isTemporary()) {
				result = true;
			}
		}

		return result;
	}

	private void addPath(final DataPath path) {
		if (path instanceof FileSystemPath) {
			allSources.addDataPath(path);

			if (path instanceof LocalPath) {
				localSources.addDataPath(path);
			} else if (path instanceof ShellPath) {
				remoteSources.addDataPath(path);
			}

			this.addToDateSources(path);
		}
	}

	private void addToDateSources(final DataPath path) {
		if (path.getStrategy() != null) {
			final String dateFormat = path.getStrategy().getDateFormat();
			if (dateFormat != null && dateFormat.length() > 0) {
				withDateSources.addDataPath(path);
			}
		}
	}
}
