/*
 * Runs the shell file access, host detection and console sessions against a real SSH server, using
 * a Spring context built from ShellConfig plus a HostLoadManager bean. The class set-up creates a
 * temporary directory holding a 23-byte log, a subdirectory and a symlink to the log. The list,
 * stat and read tests inspect these over SSH, and the tear-down removes them. Each test builds its
 * ShellDataSource from the environment's user and port, and every call gets a fresh
 * CancellationToken.
 */
package com.lannevan.core.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.lannevan.core.api.UserException;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.service.DetectService;
import com.lannevan.core.kernel.access.FileAccess;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.core.shell.session.ShellSession;
import com.lannevan.core.shell.spring.ShellBeanExporter;
import com.lannevan.core.shell.spring.ShellConfig;

/** Against the SSH server named by the LANNEVAN_TEST_SSH_* variables (see .ci/sshd.sh); skipped without them. */
public class ShellHostTest {

    private static final String HOST = System.getenv("LANNEVAN_TEST_SSH_HOST");

    private static AnnotationConfigApplicationContext context;

    private static FileAccess files;

    private static Path directory;

    @BeforeClass
    public static void createCoreContext() throws IOException {
        // A failed assumption here skips every test; context and directory then stay null.
        Assume.assumeNotNull(HOST, System.getenv("LANNEVAN_TEST_SSH_PORT"));
        context = new AnnotationConfigApplicationContext();
        context.registerBean(HostLoadManager.class);
        context.register(ShellConfig.class);
        context.refresh();
        // File operations in the tests go through the shell bean exporter's data service, used as
        // FileAccess.
        files = (FileAccess) ShellBeanExporter.getInstance().getDataService();
        directory = Files.createTempDirectory("shell-test");
        // A new temporary directory is normally open only to its owner. Widening it lets an SSH
        // login user that differs from the test process user list and read it.
        Files.setPosixFilePermissions(directory, PosixFilePermissions.fromString("rwxr-xr-x"));
        // "first line\n" is 11 bytes and "second line\n" is 12, which gives the 23-byte size and
        // the offset 11 used by the tests below.
        Files.write(directory.resolve("app.log"), "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
        Files.createDirectory(directory.resolve("archive"));
        Files.createSymbolicLink(directory.resolve("current.log"), directory.resolve("app.log"));
    }

    @AfterClass
    public static void closeCoreContext() throws IOException {
        // Skipped when the assumption failed, since nothing was created then. The files go first
        // because the directory must be empty to be deleted.
        if (context != null) {
            context.close();
            Files.delete(directory.resolve("app.log"));
            Files.delete(directory.resolve("archive"));
            Files.delete(directory.resolve("current.log"));
            Files.delete(directory);
        }
    }

    private static ShellDataSource withPassword(String password) {
        // The port variable is parsed on each call; the set-up assumption has already required it
        // to be present.
        return ShellDataSourceFactory.create(HOST, Integer.parseInt(System.getenv("LANNEVAN_TEST_SSH_PORT")),
                new PasswordAuthenticator(System.getenv("LANNEVAN_TEST_SSH_USER"), password));
    }

    private static ShellDataSource withPassword() {
        return withPassword(System.getenv("LANNEVAN_TEST_SSH_PASSWORD"));
    }

    private static ShellPath path(ShellDataSource source, String path) {
        return ShellPath.factory().withPath(path).withDataSource(source).build();
    }

    @Test
    public void detectionLogsInWithKeyOrPasswordAlsoThroughAJumpHost() {
        DetectService detect = context.getBean(DetectService.class);
        ShellDataSource keyHost = withPassword();
        // Replaces the password login with key login using an empty key passphrase, keeping the
        // same host and port.
        keyHost.setAuthenticator(new KeyAuthenticator(System.getenv("LANNEVAN_TEST_SSH_USER"),
                System.getenv("LANNEVAN_TEST_SSH_KEY"), ""));
        DetectionResult result = detect.detect(keyHost, new CancellationToken());
        assertTrue(result.getMessage(), result.isSuccess());
        // The detection message must name the remote user the commands ran as, which here is the
        // login user itself.
        assertTrue(result.getMessage().contains("Commands run as: " + System.getenv("LANNEVAN_TEST_SSH_USER")));

        ShellDataSource jumped = withPassword();
        // The second host is reached through the key-authenticated one, so this detection passes
        // through both logins.
        jumped.setJumpThroughHost(keyHost);
        result = detect.detect(jumped, new CancellationToken());
        assertTrue(result.getMessage(), result.isSuccess());
    }

    @Test
    public void aWrongPasswordFailsWithTheUserError() throws IOException {
        ShellDataSource host = withPassword("wrong-password");
        DetectionResult result = context.getBean(DetectService.class).detect(host, new CancellationToken());
        assertFalse(result.connected);
        // Detection reports the failure instead of throwing. A file call on the same host must
        // throw a UserException whose text is exactly the detection message.
        assertTrue(result.getMessage(), result.getMessage().startsWith("Authentication failed for "));
        try {
            files.list(path(host, directory.toString()), new CancellationToken());
            fail();
        } catch (UserException e) {
            assertEquals(result.getMessage(), e.getMessage());
        }
    }

    @Test
    public void listsADirectoryAndStatsItsEntries() throws IOException {
        ShellDataSource host = withPassword();
        List<FileSystemPath> entries = files.list(path(host, directory.toString()), new CancellationToken());
        // Names are sorted before comparing, so this check does not depend on listing order.
        assertEquals("[app.log, archive, current.log]", entries.stream().map(FileSystemPath::getFileName).sorted()
                .collect(Collectors.toList()).toString());
        // Expects the first entry that reports isFile to be app.log with its 23 bytes.
        FileSystemPath log = entries.stream().filter(FileSystemPath::isFile).findFirst().get();
        assertEquals(23, log.getSize());
        // Unlike the name check, this relies on the listing putting current.log third. Its size of
        // 23 is the target's size, so the link is followed for the size.
        assertTrue(entries.get(2).isSymlink());
        assertEquals(23, entries.get(2).getSize());
        // Each listed path carries the data source it was listed from.
        assertEquals(host, log.getDataSource());
        assertTrue(files.stat(path(host, directory + "/archive"), new CancellationToken()).isDirectory());
        // stat returns null for a missing path, while list on the same path throws an IOException
        // carrying the remote error text.
        assertNull(files.stat(path(host, directory + "/missing"), new CancellationToken()));
        try {
            files.list(path(host, directory + "/missing"), new CancellationToken());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No such file"));
        }
    }

    @Test
    public void readsAFileFromAnOffsetAlsoAsAnotherUser() throws IOException {
        ShellDataSource host = withPassword();
        // The nice adjustment must not change what is read.
        host.setNiceAdjustment(5);
        // Offset 11 skips "first line\n" and leaves the 12-byte second line.
        assertEquals("second line\n", read(host, 11));

        SudoConfig su = new SudoConfig();
        su.setApproach(SudoApproach.SU);
        su.setUser(System.getenv("LANNEVAN_TEST_SSH_USER"));
        su.setPasswordRequired(true);
        su.setPassword(System.getenv("LANNEVAN_TEST_SSH_PASSWORD"));
        // Switches to the same user through su with its password, so the read passes through the
        // switch but reads the same file.
        host.setSudoConfig(su);
        assertEquals("second line\n", read(host, 11));

        // The test expects the host to use this same SudoConfig object, so the changed password
        // takes effect on the next read without setting it again.
        su.setPassword("wrong-password");
        try {
            // A wrong su password must surface as a UserException, not as an IOException or as
            // empty content.
            read(host, 0);
            fail();
        } catch (UserException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot switch to user"));
        }
    }

    private String read(ShellDataSource host, long offset) throws IOException {
        // The stream is closed by try-with-resources even when reading fails.
        try (InputStream in = files.open(path(host, directory + "/app.log"), offset, new CancellationToken())) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aConsoleSessionRunsCommands() throws Exception {
        ShellSession session = ShellBeanExporter.getInstance().getShellResourceFactory()
                .openSession(withPassword(), 5000, new CancellationToken());
        try {
            assertTrue(session.isConnected());
            // A width of 100 columns makes the remote shell's COLUMNS 100, so the echo prints 6*7
            // and the width as "42-100".
            session.resize(100, 30, 800, 600);
            session.sendIgnore();
            // Ending with exit makes the remote shell close the channel, so the copy below reaches
            // end of stream instead of blocking.
            session.getOutputStream().write("echo $((6*7))-$COLUMNS; exit\n".getBytes(StandardCharsets.UTF_8));
            session.getOutputStream().flush();
            ByteArrayOutputStream shown = new ByteArrayOutputStream();
            IOUtils.copy(session.getInputStream(), shown);
            assertTrue(shown.toString(), shown.toString().contains("42-100"));
        } finally {
            // Closing in finally ends the session even when an assertion fails; afterwards the
            // session must report itself disconnected.
            session.close();
        }
        assertFalse(session.isConnected());
    }
}
