/*
 * JUnit checks of FileSystemPath: wildcard matching against file names, and the helpers that strip
 * wildcards, find parents and collapse repeated slashes.
 */
package com.lannevan.core.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileSystemPathWildcardTest {

    private static FileSystemPath path(String path) {
        // An anonymous subclass, so the tests use only what FileSystemPath itself provides.
        FileSystemPath result = new FileSystemPath() {
        };
        result.setPath(path);
        return result;
    }

    @Test
    public void wildcardsMatchFileNames() {
        FileSystemPath logs = path("/var/log/app-?.log*");
        assertTrue(logs.containsWildcard());
        assertTrue(logs.matches("app-1.log"));
        assertTrue(logs.matches("app-2.log.gz"));
        // ? stands for exactly one character, so app-10.log fails while * still takes the .gz
        // suffix. Matching on this path is case sensitive.
        assertFalse(logs.matches("app-10.log"));
        assertFalse(logs.matches("APP-1.log"));
        // On this Windows path, *.LOG matches server.log despite the different case.
        assertTrue(path("C:\\logs\\*.LOG").matches("server.log"));
    }

    @Test
    public void removingWildcardsGivesTheDirectory() {
        // Dropping the wildcard name leaves its directory, /var/log, which is then a directory.
        FileSystemPath directory = path("/var/log/*.log").removeWildcards();
        assertEquals("/var/log", directory.getPath());
        assertTrue(directory.isDirectory());
        assertEquals("/", path("/var").getParent().getPath());
        assertEquals("C:\\", path("C:\\logs").getParent().getPath());
        assertEquals("/var/log/a.log", path("/var//log///a.log").removeDoubleSlashes().getPath());
    }
}
