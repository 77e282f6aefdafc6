package com.lannevan.ui.c.b;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.observer.Broadcaster;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.debug.ItemModel;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Simple configuration controller.  Holds all sources and profiles.
 */
public interface ConfigurationController extends Broadcaster<ConfigurationEvent>, ProfileLookup {

    /**
     * Gets the current set of profiles.
     * @return all current profiles
     */
    public Set<DataProfile> getProfiles();

    /**
     * Gets the set of data sources.
     * @return set of data sources
     */
    public Set<DataSource> getDataSources();

    /**
     * Gets the current set of data paths.
     * @return all current data paths
     */
    public Set<DataPath> getAllDataSources();

    /**
     * Imports a set of profiles from a file.
     * @param file file to import from
     */
    public void importProfiles(File file);

    /**
     * Imports a set of profiles and data sources from a file (optional overwrite).
     * @param file the file to import from
     * @param overwrite whether to overwrite existing profiles
     */
    public void importProfilesWithOverwrite(File file, boolean overwrite);

    /**
     * Find a data source by name.
     * @param name name of source
     * @return data source (or null)
     */
    public DataSource findDataSourceByName(String name);

    /**
     * Gets all sources of the given type.
     * @param dataSourceClass the source type
     * @return a set of sources of the given type
     */
    public <D extends DataSource> Set<D> getDataSourcesOfType(Class<D> dataSourceClass);

    /**
     * Gets the profile that matches the data path, if any.
     * @param path data path
     * @return matching profile
     */
    public DataProfile getProfileFor(DataPath path);

    /**
     * Gets the data paths associated with a given data source.
     * @param profile data source
     * @return data paths associated with the source
     */
    public Set<DataPath> getSourcesFor(DataSource profile);

    /**
     * Saves a profile.
     * @param profile changed or new profile
     */
    public void saveProfile(DataProfile profile);

    /**
     * Saves a list of profiles.
     * @param profiles profiles to add
     */
    public void saveProfiles(List<DataProfile> profiles);

    /**
     * Saves the current profile, with certain configuration changes.
     * @param item ui model
     * @param profile updated profile
     * @return new profile
     */
    public DataProfile updateProfile(ItemModel item, DataProfile profile);

    /**
     * Handles removal of a data source.
     * @param model deleted source
     */
    public void removeDataSource(DataSource model);

    /**
     * Handles removal of a data source list.
     * @param models deleted sources
     */
    public void removeDataSources(List<DataSource> models);

    /**
     * Adds a list of data sources.
     * @param models data sources
     */
    public void addDataSources(List<DataSource> models);

    /**
     * Applies a profile to the specified list of data paths.
     * @param uiModel associated ui model
     * @param profile assigned data profile
     * @param dataPaths list of data paths to apply profile to
     * @param add flag to add profile to source (false to remove it)
     */
    public void applyProfile(ItemModel uiModel, DataProfile profile, List<DataPath> dataPaths, boolean add);

    /**
     * Reverts a profile on the specified list of data paths.
     * @param uiModel associated ui model
     * @param profile assigned data profile
     * @param dataPaths list of data paths to apply profile to
     * @param add flag to add profile to source (false to remove it)
     */
    public void revertProfile(ItemModel uiModel, DataProfile profile, List<DataPath> dataPaths, boolean add);

    /**
     * Assigns a profile to a list of sources.
     * @param tempProfile the new profile
     * @param dataPaths the existing sources to update
     */
    public void assignSources(DataProfile tempProfile, List<DataPath> dataPaths);
}
