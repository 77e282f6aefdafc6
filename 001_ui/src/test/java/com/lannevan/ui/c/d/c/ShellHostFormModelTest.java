/*
 * Covers the host form model from input to storage. Values typed into the form become a shell data
 * source that survives a save and a reread of the configuration file. Edits on a form loaded from
 * a saved host stay in the form and can be dropped with clear. The binding factory's proxy of the
 * model is a subclass of the model class.
 */
package com.lannevan.ui.c.d.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.core.config.ConfigurationSettings;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.labels.PojoObservableValueFactory;
import com.lannevan.ui.shell.host.form.model.ShellHostFormIdentityChangeModelFacade;

import java.io.File;
import java.util.Optional;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShellHostFormModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SecurityPreferences security = new SecurityPreferences();

    /**
     * Each call makes a new ConfigurationSettings on the same file, sharing one
     * SecurityPreferences, so a later call reads what saveConfiguration wrote.
     */
    private ConfigurationSettings configuration() {
        return new ConfigurationSettings(new File(folder.getRoot(), "configuration.xml").getPath(), "1.0.0", security);
    }

    /**
     * Finds the shell data source with that description; get() throws NoSuchElementException if
     * none matches.
     */
    private static ShellDataSource listed(ConfigurationSettings configuration, String description) {
        return configuration.getAllDataSources().stream().filter(ShellDataSource.class::isInstance)
            .map(ShellDataSource.class::cast).filter(host -> description.equals(host.getDescription())).findFirst()
            .get();
    }

    @Test
    public void aHostEnteredInTheFormIsSavedAndListed() {
        ConfigurationSettings configuration = configuration();
        ShellDataSource bastion = ShellDataSourceFactory.create("bastion.example.com", 22,
            new PasswordAuthenticator("ops", "pw"));
        // The jump host is a configured source of its own, added before the form's host that
        // points at it.
        configuration.addOrUpdateDataSource(bastion);

        // The cluster given here comes back as the saved host's cluster.
        ShellHostFormModel form = new ShellHostFormModel(Optional.of("databases"));
        form.setDescription("orders db");
        form.setHostName("db1.example.com");
        form.setPort(2222);
        // Key login: the password field is stored as the key's password, as the KeyAuthenticator
        // checks below show.
        form.setPwdMethod(false);
        form.setUsername("alice");
        form.setSshKeyPath("/keys/id_rsa");
        form.setPassword("passphrase");
        form.setJumpThroughHost(bastion);
        // The facade writes the identity change, sudo approach and user, into the same form model.
        ShellHostFormIdentityChangeModelFacade identity = new ShellHostFormIdentityChangeModelFacade(form);
        identity.setSudoApproach(SudoApproach.SUDO);
        identity.setIdentityChangeUsername("postgres");
        assertTrue(form.isDirty());
        configuration.addOrUpdateDataSource(form.getDataSource());
        configuration.saveConfiguration(security);

        // Read through fresh settings, so every value checked below came from the file.
        ShellDataSource host = listed(configuration(), "orders db");
        assertEquals("databases", host.getCluster());
        assertEquals("db1.example.com", host.getHost());
        assertEquals(2222, host.getPort());
        KeyAuthenticator key = (KeyAuthenticator) host.getAuthenticator();
        assertEquals("alice", key.getUsername());
        assertEquals("/keys/id_rsa", key.getKeyPath());
        assertEquals("passphrase", key.getKeyPassword());
        // The jump host's description is the bastion's user and host joined by @.
        assertEquals("ops@bastion.example.com", host.getJumpThroughHost().getDescription());
        assertEquals(SudoApproach.SUDO, host.getSudoConfig().getApproach());
        assertEquals("postgres", host.getSudoConfig().getUser());
    }

    @Test
    public void editsLeaveTheHostAloneUntilSavedAndCanBeDropped() {
        ShellDataSource saved = ShellDataSourceFactory.create("db1.example.com", 22,
            new PasswordAuthenticator("alice", "secret"));
        ShellHostFormModel form = new ShellHostFormModel();
        // Loading a saved host is not an edit, so the form starts clean.
        form.setDataSource(saved);
        assertFalse(form.isDirty());

        form.setHostName("db2.example.com");
        form.setPassword("changed");
        assertTrue(form.isDirty());
        // The form keeps the host's uuid, while the saved object keeps its old host name and
        // password.
        assertEquals(saved.getUuid(), form.getDataSource().getUuid());
        assertEquals("db1.example.com", saved.getHost());
        assertEquals("secret", ((PasswordAuthenticator) saved.getAuthenticator()).getPassword());

        // clear drops the edits: the fields show the saved host's values again and the form is
        // clean.
        form.clear();
        assertFalse(form.isDirty());
        assertEquals("db1.example.com", form.getHostName());
        assertEquals("secret", form.getPassword());
    }

    /** What the host form's bindings do first: a cglib proxy of the form model (on Java 17, see the root pom). */
    @Test
    public void theFormsBindingsProxyTheFormModel() {
        ShellHostFormModel form = new ShellHostFormModel();

        ShellHostFormModel proxy = new PojoObservableValueFactory<>(null, form).getProxy();

        // The proxy class must extend the model class directly; the class name serves as the
        // failure message.
        assertTrue(proxy.getClass().getName(), proxy.getClass().getSuperclass() == ShellHostFormModel.class);
    }
}
