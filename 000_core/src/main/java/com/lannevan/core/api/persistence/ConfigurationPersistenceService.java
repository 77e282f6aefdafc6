package com.lannevan.core.api.persistence;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.preferences.SecurityPreferences;

import java.io.File;
import java.util.Set;

/** Stores the configured data sources, data paths and profiles; failures throw ConfigurationException. */
public interface ConfigurationPersistenceService {

    Set<DataProfile> getAllDataProfiles();

    Set<DataSource> getAllDataSources();

    Set<DataPath> getAllDataPathDescriptors();

    void addOrUpdateDataProfile(DataProfile profile);

    void deleteProfile(DataProfile profile);

    void addOrUpdateDataSource(DataSource dataSource);

    void deleteDataSource(DataSource dataSource);

    void addOrUpdateDataPathDescriptor(DataPath dataPath);

    void deleteDataPathDescriptor(DataPath dataPath);

    /** Replaces the configuration by the one in the file. */
    void loadConfiguration(File file, SecurityPreferences security);

    /**
     * Exports the configuration to the file: its data sources, paths and profiles are added to those that the file
     * holds, and the file is saved; entries that the file already has are replaced only when overwrite is set.
     */
    void importConfiguration(File file, SecurityPreferences security, boolean overwrite);

    void saveConfiguration(SecurityPreferences security);
}
