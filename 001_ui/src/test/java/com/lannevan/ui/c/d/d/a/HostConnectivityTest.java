/*
 * Runs the host form's connection test and the remote directory listing against a live SSH server
 * whose host, port, user and password come from environment variables. One Spring context for the
 * whole class is built over a temporary home folder. Each form logs in with a password and then
 * switches to the same user with su. testConnectivity starts detection through the form's own
 * callback and blocks until the mocked updater hears the check finished; the tests then verify the
 * status, the messages and whether the save step ran.
 */
package com.lannevan.ui.c.d.d.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.d.c.HostFormConnectionModel.ConnectionStatus;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.c.d.d.a.ShellHostComposite.ConnectionCheckerCallbackUpdater;
import com.lannevan.ui.controller.DetectionRunner;
import com.lannevan.ui.controller.DiscoveryHandler;
import com.lannevan.ui.controller.QueryResult;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.shell.host.form.model.ShellHostFormIdentityChangeModelFacade;
import com.lannevan.ui.spring.UIBeanConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;

/** Against the SSH server named by the LANNEVAN_TEST_SSH_* variables (see .ci/sshd.sh); skipped without them. */
public class HostConnectivityTest {

    /**
     * Read once when the class loads; null when the variable is unset.
     */
    private static final String HOST = System.getenv("LANNEVAN_TEST_SSH_HOST");
    private static final String USER = System.getenv("LANNEVAN_TEST_SSH_USER");

    @ClassRule
    public static final TemporaryFolder HOME = new TemporaryFolder();

    private static ApplicationContext context;

    @BeforeClass
    public static void createContext() {
        // An assumption that fails in @BeforeClass skips every test of the class, so nothing runs
        // without host and port.
        Assume.assumeNotNull(HOST, System.getenv("LANNEVAN_TEST_SSH_PORT"));
        // Set before the context is built, so the context starts against the temporary home.
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(HOME.getRoot().getPath());
        context = BeanContextCreator.create(UIBeanConfig.class);
    }

    @AfterClass
    public static void closeContext() {
        BeanContextCreator.close(context);
    }

    /** The host as entered in the form: password login, then su to the same user with the login password. */
    private static ShellHostFormModel form(String password) {
        ShellHostFormModel form = new ShellHostFormModel();
        form.setHostName(HOST);
        // The port variable is parsed on each call; a value that is not a number throws
        // NumberFormatException.
        form.setPort(Integer.parseInt(System.getenv("LANNEVAN_TEST_SSH_PORT")));
        form.setUsername(USER);
        form.setPassword(password);
        ShellHostFormIdentityChangeModelFacade identity = new ShellHostFormIdentityChangeModelFacade(form);
        identity.setSudoApproach(SudoApproach.SU);
        identity.setIdentityChangeUsername(USER);
        identity.setIsPasswordRequired(true);
        return form;
    }

    /**
     * The test button's check, through the form's own callback. The form's widgets cannot be made (their bindings
     * stop at hidden accessor prefixes, see the README), so the updater that forwards to them is a mock.
     */
    private static ConnectionCheckerCallbackUpdater testConnectivity(ShellHostFormModel form, Runnable testThenSave) {
        ConnectionCheckerCallbackUpdater updater = mock(ConnectionCheckerCallbackUpdater.class);
        // The callback forwards the check's results to the mocked updater, and the tests show that
        // it runs testThenSave after a successful check.
        DetectionRunner.startDetection(form.getDataSource(),
            ConnectionCheckCallback.create(testThenSave, form.getHostConnectionModel(), updater));
        // Waits up to a minute for onCheckFinished, then returns the mock so the caller can verify
        // the other calls it received.
        verify(updater, timeout(60_000)).onCheckFinished();
        return updater;
    }

    @Test
    public void testConnectivityIsOkWithTheLoginAndAnErrorWithAWrongPassword() {
        ShellHostFormModel form = form(System.getenv("LANNEVAN_TEST_SSH_PASSWORD"));
        AtomicBoolean saved = new AtomicBoolean();
        ConnectionCheckerCallbackUpdater updater = testConnectivity(form, () -> saved.set(true));
        verify(updater).setStatus(ConnectionStatus.OK);
        assertTrue("test then save", saved.get());
        List<String> messages = form.getHostConnectionModel().getConnectionMessages();
        // The message naming the user that commands run as confirms the su step.
        assertTrue(messages.toString(), messages.contains("Commands run as: " + USER));

        // This callback would reset saved to false, so saved still being true below shows that it
        // did not run after the failed check.
        updater = testConnectivity(form("wrong-password"), () -> saved.set(false));
        verify(updater).setStatus(ConnectionStatus.ERROR);
        verify(updater, never()).setStatus(ConnectionStatus.OK);
        // After an error, the updater is also told within ten seconds that the check stopped.
        verify(updater, timeout(10_000)).onCheckStopped();
        assertTrue(saved.get());
    }

    @Test
    public void theRemoteFileSelectorListsAHostsDirectory() throws Exception {
        // The directory is made on this machine and listed over SSH, so the server must see this
        // machine's file system.
        Path directory = Files.createTempDirectory("remote-selector");
        // On POSIX systems a new temporary directory is open to its owner only; these permissions
        // let another SSH user read it too.
        Files.setPosixFilePermissions(directory, PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.createFile(directory.resolve("app.log"));
        Files.createDirectory(directory.resolve("archive"));
        try {
            ShellPath start = ShellPath.factory().withPath(directory.toString())
                .withDataSource(form(System.getenv("LANNEVAN_TEST_SSH_PASSWORD")).getDataSource()).build();

            // discover returns the listing directly, and nothing here ever cancels the new token.
            QueryResult listing = ApplicationRegistry.getBean(DiscoveryHandler.class).discover(start,
                new CancellationToken());

            assertEquals(null, listing.getErrorMessage());
            assertEquals(directory.toString(), listing.getDataSource().getPath());
            // The paths are sorted, so app.log comes before archive because p sorts before r.
            assertEquals("[" + directory + "/app.log, " + directory + "/archive]", listing.getDataSources().stream()
                .map(DataPath::getPath).sorted().collect(Collectors.toList()).toString());
        } finally {
            // The entries are deleted before the directory, because Files.delete will not remove a
            // directory that still has entries.
            Files.delete(directory.resolve("app.log"));
            Files.delete(directory.resolve("archive"));
            Files.delete(directory);
        }
    }
}
