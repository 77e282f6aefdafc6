/*
 * Creates the UI bean context with the program's home in a temporary folder, then adds two hosts
 * and two profiles through the configuration controller. importProfilesWithOverwrite then writes
 * into three target files. A new file must receive both hosts, both profiles and their two paths.
 * Two other files already hold a renamed copy of one profile plus a profile of their own. In them
 * the overwrite flag decides whether the controller's version replaces the copy, and the file's
 * own profile stays either way.
 */
package com.lannevan.ui.handlers;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.core.config.ConfigurationSettings;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.spring.UIBeanConfig;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The export of hosts and profiles, as the handler hands the chosen file to the program's configuration controller. */
public class ExportConfigurationHandlerTest {

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    private final SecurityPreferences security = new SecurityPreferences();

    private static ShellDataSource host(ConfigurationController controller, String name) {
        // A host with password authentication on port 22, registered with the controller before it
        // is returned, so a profile's path can refer to it.
        ShellDataSource host = ShellDataSourceFactory.create(name, 22, new PasswordAuthenticator("ops", "pw"));
        controller.removeDataSource(host); // the controller's name for adding a host
        return host;
    }

    private static DataProfile profile(ConfigurationController controller, String name, ShellDataSource host) {
        DataProfile profile = DataProfile.createNew(name);
        // Each profile gets exactly one shell path, a log named after the profile on the given
        // host. That is why the exported file must hold two path descriptors for two profiles.
        controller.applyProfile(null, profile, Collections.singletonList(
                ShellPath.factory().withPath("/var/log/" + name + ".log").withDataSource(host).build()), false);
        return profile;
    }

    private Set<String> profiles(File file) {
        // Reads the file back with a fresh ConfigurationSettings and reduces it to profile names,
        // so the assertions compare names rather than profile objects.
        return new ConfigurationSettings(file.getPath(), "1.0", security).getAllDataProfiles().stream()
                .map(DataProfile::getName).collect(Collectors.toSet());
    }

    /** A file that already holds the given profile under another name, and a profile of its own. */
    private File fileHolding(DataProfile profile, String name) {
        File file = new File(home.getRoot(), name);
        ConfigurationSettings settings = new ConfigurationSettings(file.getPath(), "1.0", security);
        // restore keeps the UUID of the given profile under a changed name. The file's copy and
        // the controller's profile are then one profile under two names, and the name that
        // survives shows which version won.
        settings.addOrUpdateDataProfile(DataProfile.restore(profile.getUuid(), "changed"));
        settings.addOrUpdateDataProfile(DataProfile.createNew("other"));
        settings.saveConfiguration(security);
        return file;
    }

    @Test
    public void hostsAndProfilesGoIntoTheChosenFileWhichKeepsItsOwnAndIsReplacedOnlyOnRequest() {
        // Set before the bean context is created, pointing the program's home at the temporary
        // folder.
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
        BeanContextCreator.create(UIBeanConfig.class);
        ConfigurationController controller = ApplicationRegistry.getBean(ConfigurationController.class);
        DataProfile web = profile(controller, "web", host(controller, "web.example.com"));
        profile(controller, "db", host(controller, "db.example.com"));

        File exported = new File(home.getRoot(), "exported.xml");
        // The target does not exist yet, so with overwrite false the file is simply created with
        // the controller's hosts and profiles.
        controller.importProfilesWithOverwrite(exported, false);
        ConfigurationSettings read = new ConfigurationSettings(exported.getPath(), "1.0", security);
        // Only shell data sources are compared, by host name; any other kind of data source in the
        // file is filtered out.
        assertEquals(Set.of("web.example.com", "db.example.com"), read.getAllDataSources().stream()
                .filter(ShellDataSource.class::isInstance).map(host -> ((ShellDataSource) host).getHost())
                .collect(Collectors.toSet()));
        assertEquals(Set.of("web", "db"), profiles(exported));
        assertEquals(2, read.getAllDataPathDescriptors().size());

        File replaced = fileHolding(web, "replaced.xml");
        // With overwrite true, the controller's version replaces the renamed copy, so its name
        // returns to web beside the file's own profile.
        controller.importProfilesWithOverwrite(replaced, true);
        assertEquals(Set.of("web", "db", "other"), profiles(replaced));

        File kept = fileHolding(web, "kept.xml");
        // With overwrite false, the copy in the file is kept, so the changed name stays and web is
        // not added as a second profile with the same UUID.
        controller.importProfilesWithOverwrite(kept, false);
        assertEquals(Set.of("changed", "db", "other"), profiles(kept));
    }
}
