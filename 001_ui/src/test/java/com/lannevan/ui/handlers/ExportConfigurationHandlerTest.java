package com.lannevan.ui.handlers;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.config.ConfigurationSettings;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.config.event.MarkerEvent;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.observer.ListBroadcaster;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

public class ExportConfigurationHandlerTest {

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    /** Preferences kept in memory. */
    static class Preferences extends ListBroadcaster<MarkerEvent> implements UserPreferencesController {
        private UserPreferencesModel model = new UserPreferencesModel();

        public UserPreferencesModel getPreferences() { return model; }
        public void setPreferences(UserPreferencesModel model) { this.model = model; }
        public void resetDefaults() { }
        public void persist() { }
        public void importPreferences(File file) { }
        public void exportPreferences(File file) { }
        public String getFilePath() { return null; }
    }

    @Test
    public void anExportedConfigurationImportsIntoAnEmptyOne() throws Exception {
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(UserPreferencesController.class, Preferences::new);
        context.refresh();
        new ApplicationRegistry().setApplicationContext(context);
        SecurityPreferences security = new SecurityPreferences();
        ConfigurationSettings current = new ConfigurationSettings(AppPaths.INSTANCE.pathToConfigurationFile(), "1.0",
                security);
        current.addOrUpdateDataProfile(DataProfile.createNew("web servers"));
        current.saveConfiguration(security);
        File exported = new File(home.getRoot(), "exported.xml");

        new ExportConfigurationHandler().exportConfiguration(null, exported.getPath(), true);

        // what ImportConfigurationHandler has the configuration controller do
        ConfigurationSettings empty = new ConfigurationSettings(new File(home.getRoot(), "empty.xml").getPath(), "1.0", security);
        empty.loadConfiguration(exported, security);
        assertEquals(Arrays.asList("web servers"),
                empty.getAllDataProfiles().stream().map(DataProfile::getName).collect(Collectors.toList()));
    }
}
