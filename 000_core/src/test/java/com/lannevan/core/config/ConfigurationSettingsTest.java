/*
 * Saves a data profile with two local paths through ConfigurationSettings and reads it back
 * through a second instance on the same file. The test checks that profile and path uuids, names,
 * path order, the explicit split strategy and the default data source survive. It also checks that
 * the path descriptors and data sources are listed after reading.
 */
package com.lannevan.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aProfileWithTwoPathsIsSavedAndReadBack() {
        // The conf subdirectory is never created here, so saving has to create it for the read
        // below to succeed.
        String file = new File(folder.getRoot(), "conf/configuration.xml").getPath();
        SecurityPreferences security = new SecurityPreferences();
        ConfigurationSettings settings = new ConfigurationSettings(file, "1.0.0", security);
        DataProfile profile = DataProfile.createNew("web servers");
        // Only the first path gets an explicit strategy. The second relies on the defaults of
        // LocalPath.factory.
        SplitStrategy strategy = SplitStrategy.factory().withPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.ENGLISH)
                .build();
        profile.addDataPath(LocalPath.factory().path("/var/log/app.log").file(true).splitStrategy(strategy).build());
        profile.addDataPath(LocalPath.factory().path("/var/log/web/*.log").build());
        // The profile and each of its path descriptors are registered separately before saving.
        // Two descriptors come back after reading.
        settings.addOrUpdateDataProfile(profile);
        profile.getDataPaths().forEach(settings::addOrUpdateDataPathDescriptor);
        settings.saveConfiguration(security);

        // A second instance on the same file only sees what was saved, so the assertions test the
        // file and not the objects in memory.
        ConfigurationSettings read = new ConfigurationSettings(file, "1.0.0", security);

        DataProfile restored = read.getAllDataProfiles().iterator().next();
        assertEquals(profile.getUuid(), restored.getUuid());
        assertEquals("web servers", restored.getName());
        List<DataPath> paths = restored.getDataPaths();
        assertEquals(2, paths.size());
        // Path order and uuids are kept, so paths can be matched by index.
        assertEquals(profile.getDataPaths().get(0).getUuid(), paths.get(0).getUuid());
        assertEquals("/var/log/app.log", paths.get(0).getPath());
        assertEquals(strategy, paths.get(0).getStrategy());
        // The "*" in the second path makes it a wildcard path. Without a source given, it belongs
        // to the local data source singleton.
        assertTrue(paths.get(1).containsWildcard());
        assertEquals(LocalDataSource.getInstance(), paths.get(1).getDataSource());
        assertEquals(2, read.getAllDataPathDescriptors().size());
        assertTrue(read.getAllDataSources().contains(LocalDataSource.getInstance()));
    }
}
