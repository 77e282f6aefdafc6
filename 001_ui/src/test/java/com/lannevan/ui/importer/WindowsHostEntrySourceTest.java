/*
 * Feeds WindowsHostEntrySource a saved copy of registry query output, through a CommandRunner that
 * answers with the contents of that file. The test then checks which sessions become hosts and how
 * their fields are read.
 */
package com.lannevan.ui.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsHostEntrySourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSshSessionsPrintedByTheRegistryQueryAreImported() throws IOException {
        String key = "HKEY_CURRENT_USER\\Software\\SimonTatham\\PuTTY\\Sessions\\";
        File output = folder.newFile("reg-query.txt");
        // Four session keys, each followed by its values and a blank line. The first is a
        // default-settings key with an empty host name. The second is an ssh session with the user
        // inside the host name, a hexadecimal port and a key file. The third is a telnet session,
        // and the last has no protocol value but a user name and a port.
        Files.write(output.toPath(), String.join("\r\n", "", key + "Default%20Settings",
            "    HostName    REG_SZ    ", "", key + "web%20server",
            "    HostName    REG_SZ    admin@web.example.com", "    PortNumber    REG_DWORD    0x8ae",
            "    UserName    REG_SZ    ", "    PublicKeyFile    REG_SZ    C:\\keys\\web.ppk",
            "    Protocol    REG_SZ    ssh", "", key + "router", "    HostName    REG_SZ    10.0.0.1",
            "    Protocol    REG_SZ    telnet", "", key + "db", "    HostName    REG_SZ    db.example.com",
            "    UserName    REG_SZ    dba", "    PortNumber    REG_DWORD    0x16", "").getBytes(StandardCharsets.UTF_8));
        CommandRunner reg = new CommandRunner() {
            @Override
            public String runCommand(String command) {
                // The source must ask for exactly its own COMMAND; the file's contents are then
                // returned in place of the real query output.
                assertEquals(WindowsHostEntrySource.COMMAND, command);
                return super.runCommand("cat " + output);
            }
        };

        List<HostSettings> hosts = new WindowsHostEntrySource(reg).readEntries();

        // Only the web and db sessions are expected, in key order: the default key with an empty
        // host and the telnet session are left out.
        assertEquals(2, hosts.size());
        HostSettings web = hosts.get(0);
        assertEquals("web server", web.getDescription());
        assertEquals("web.example.com", web.getHost());
        // The user before the at sign is split off the host name and used, since the UserName
        // value is empty.
        assertEquals("admin", web.getUsername());
        // The DWORD 0x8ae is read as hexadecimal: 8*256 + 10*16 + 14 = 2222. For db, 0x16 likewise
        // gives 22.
        assertEquals(2222, web.getPort());
        assertEquals("C:\\keys\\web.ppk", web.getKeyPath());
        HostSettings db = hosts.get(1);
        assertEquals("db.example.com", db.getHost());
        assertEquals("dba", db.getUsername());
        assertEquals(22, db.getPort());
        // db has no key file, so it is expected to authenticate with a password.
        assertTrue(db.usesPassword());
    }
}
