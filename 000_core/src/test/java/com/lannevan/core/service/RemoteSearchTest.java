/*
 * Writes a small log into a local temporary directory and searches it as a shell path over SSH.
 * The server must therefore see this machine's file system. The test is skipped unless host and
 * port are set. It expects the search to end through onFinished with only the matching line.
 */
package com.lannevan.core.service;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.service.spring.ServiceBeanExporter;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.path.ShellPath;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Test;

/** A search over SSH, against the server named by the LANNEVAN_TEST_SSH_* variables (see .ci/sshd.sh). */
public class RemoteSearchTest {

    @Test
    public void searchesALogFileOnARemoteHost() throws Exception {
        String host = System.getenv("LANNEVAN_TEST_SSH_HOST");
        // Only host and port are required for the test to run. User and password are read without
        // a check.
        Assume.assumeNotNull(host, System.getenv("LANNEVAN_TEST_SSH_PORT"));
        Path directory = Files.createTempDirectory("remote-search");
        // Opens the directory for reading and traversal by other accounts, since the SSH account
        // may differ from the one running the test. This call needs a POSIX file system.
        Files.setPosixFilePermissions(directory, PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.write(directory.resolve("app.log"), "start\nconnection lost\nrestart\n".getBytes(StandardCharsets.UTF_8));
        ShellDataSource source = ShellDataSourceFactory.create(host, Integer.parseInt(System.getenv("LANNEVAN_TEST_SSH_PORT")),
                new PasswordAuthenticator(System.getenv("LANNEVAN_TEST_SSH_USER"), System.getenv("LANNEVAN_TEST_SSH_PASSWORD")));
        // The "*.log" wildcard is resolved on the remote side.
        ShellPath path = ShellPath.factory().withPath(directory + "/*.log").withDataSource(source).build();
        Collecting handler = new Collecting();

        ServiceBeanExporter.getBean(SearchService.class).search(Collections.singletonList(path),
                new ContainsFilter("connection", false), null, handler);

        assertEquals("finished", handler.awaitEnd());
        // Only "connection lost" matches, and it comes back without its line break.
        assertEquals(Collections.singletonList("connection lost"), handler.texts());
    }
}
