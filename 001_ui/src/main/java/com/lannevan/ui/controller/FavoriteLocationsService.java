/*
 * Converts between live FileSystemPath objects and stored LocationEntryBean records, so the
 * favorites list can be saved and restored through FavoriteLocationsController. Saving keeps only
 * directories and records the path, a local flag and the data source UUID. Loading rebuilds local
 * paths directly and builds shell paths by matching the stored UUID against the data sources from
 * ConfigurationController. Entries that no longer resolve are dropped silently, and the load does
 * not fail.
 */
package com.lannevan.ui.controller;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.e.b.FavoriteLocationsBean;
import com.lannevan.ui.c.e.b.LocationEntryBean;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLocationsService {

	/**
	 * Looked up once per service instance, at construction.
	 */
	private ConfigurationController configurationController = ApplicationRegistry
			.getBean(ConfigurationController.class);

	public void saveFavorites(List<FileSystemPath> locationList) {
		// A fresh bean on every call means the stored list is replaced, not merged with earlier
		// favorites.
		FavoriteLocationsBean locations = new FavoriteLocationsBean();
		List<LocationEntryBean> favoriteLocations = locations.getFavoriteLocations();
		for (FileSystemPath location : locationList) {
			// Non-directory paths are skipped; a list holding one directory and one file saves a
			// single entry.
			if (location.isDirectory()) {
				LocationEntryBean entry = toEntry(location);
				favoriteLocations.add(entry);
			}
		}
		// The write is queued, so a getFavorites call right after may still read the previous file
		// contents.
		FavoriteLocationsController.getInstance().save(locations);
	}

	public List<FileSystemPath> getFavorites() {
		List<FileSystemPath> locationList = new ArrayList<>();
		FavoriteLocationsBean locations = FavoriteLocationsController.getInstance().load();
		List<LocationEntryBean> favoriteLocations = locations.getFavoriteLocations();
		for (LocationEntryBean entry : favoriteLocations) {
			FileSystemPath location = toPath(entry);
			if (location != null)
				locationList.add(location);
		}
		return locationList;
	}

	private LocationEntryBean toEntry(FileSystemPath location) {
		LocationEntryBean entry = new LocationEntryBean();
		// Without a data source the UUID stays unset; a non-local entry saved that way never
		// matches a data source on load and is dropped.
		if (location.getDataSource() != null)
			entry.setDataSourceUuid(location.getDataSource().getUuid());
		entry.setDirectoryPath(location.getPath());
		// This flag alone picks the rebuild branch in toPath.
		entry.setIsLocalPath(location instanceof LocalPath);
		return entry;
	}

	private FileSystemPath toPath(LocationEntryBean entry) {
		if (entry.isLocalPath()) {
			return toLocalPath(entry);
		}
		// Linear scan by UUID: a match that is not a ShellDataSource is passed over and the scan
		// continues, and no shell match yields null.
		for (DataSource dataSource : configurationController.getDataSources()) {
			if (dataSource.getUuid().equals(entry.getDataSourceUuid())) {
				if (dataSource instanceof ShellDataSource)
					return toShellPath(entry, (ShellDataSource) dataSource);
			}
		}
		return null;
	}

	private FileSystemPath toLocalPath(LocationEntryBean entry) {
		return LocalPath.factory().newBuilder().withPath(entry.getDirectoryPath()).build();
	}

	private FileSystemPath toShellPath(LocationEntryBean entry, ShellDataSource dataSource) {
		return ShellPath.factory().newBuilder().withPath(entry.getDirectoryPath()).withDataSource(dataSource).build();
	}
}
