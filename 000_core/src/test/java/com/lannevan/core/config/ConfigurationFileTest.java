/*
 * Tests that preferences survive being written to and read from a file. After the calls below, the
 * saved file and the live object both hold the value set before resetDefaults, not the one set
 * after it. A path with no file gives the default preferences.
 */
package com.lannevan.core.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenPreferencesAreReadBackAndUnwrittenChangesDropped() {
        String path = new File(folder.getRoot(), "preferences.xml").getPath();
        // The file does not exist yet in the fresh temporary folder.
        ConfigurationFile file = new ConfigurationFile(path, "1.0.0");
        file.getPreferences().getGeneralPreferences().setShowWelcomePageOnStartup(false);
        file.resetDefaults();
        file.getPreferences().getGeneralPreferences().setShowWelcomePageOnStartup(true);
        file.persist();

        // Although true was set last, the live object reports false after persist.
        assertFalse(file.getPreferences().getGeneralPreferences().isShowWelcomePageOnStartup());
        // A new ConfigurationFile reads the same path and sees the persisted false.
        assertFalse(new ConfigurationFile(path, "1.0.0").getPreferences().getGeneralPreferences()
                .isShowWelcomePageOnStartup());
        // A missing file gives the default, which has the welcome page shown.
        assertTrue(new ConfigurationFile(new File(folder.getRoot(), "none.xml").getPath(), "1.0.0").getPreferences()
                .getGeneralPreferences().isShowWelcomePageOnStartup());
    }
}
