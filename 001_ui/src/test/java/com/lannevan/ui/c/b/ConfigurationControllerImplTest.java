/*
 * Saves a profile with two local paths through one ConfigurationControllerImpl and reads it back
 * through a second controller built on the same configuration file.
 */
package com.lannevan.ui.c.b;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.config.ConfigurationSettings;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationControllerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The preferences controller is a proxy: getPreferences returns a fresh default model and all
     * other methods return null.
     */
    private final UserPreferencesController preferences = (UserPreferencesController) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { UserPreferencesController.class },
            (proxy, method, args) -> method.getName().equals("getPreferences") ? new UserPreferencesModel() : null);

    /**
     * Each call builds a new controller on the given file, so the second controller sees only what
     * reached the file.
     */
    private ConfigurationControllerImpl controllerOn(File file) {
        return new ConfigurationControllerImpl(preferences, new ConfigurationSettings(file.getPath(), "1", null));
    }

    @Test
    public void aProfileWithTwoLocalPathsIsSavedAndReadBack() {
        File file = new File(folder.getRoot(), "configuration.xml");
        DataProfile profile = DataProfile.createNew("web");
        // One path is a single file; the other is a wildcard pattern that is not marked as a file.
        List<DataPath> paths = Arrays.asList(LocalPath.factory().path("/var/log/a.log").file(true).build(),
                LocalPath.factory().path("/var/log/b*.log").build());

        controllerOn(file).applyProfile(null, profile, paths, false);

        ConfigurationControllerImpl reread = controllerOn(file);
        DataProfile read = reread.getProfiles().iterator().next();
        assertEquals(profile.getUuid(), read.getUuid());
        assertEquals("web", read.getName());
        Set<String> readPaths = read.getDataPaths().stream().map(DataPath::getPath).collect(Collectors.toSet());
        // The paths are compared as sets, so the order in which they are read back does not
        // matter.
        assertEquals(Set.of("/var/log/a.log", "/var/log/b*.log"), readPaths);
        // Looking up the profile by the wildcard path returns the profile that was read from the
        // file.
        assertEquals(read, reread.getProfileFor(paths.get(1)));
    }
}
