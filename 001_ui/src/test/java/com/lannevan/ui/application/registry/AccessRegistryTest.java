/*
 * Checks how AccessRegistry.checkAccess treats a home folder that is missing and a home path that
 * is a plain file.
 */
package com.lannevan.ui.application.registry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessRegistryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void missingHomeFolderIsCreatedOnlyWhenAsked() {
        final Path home = temp.getRoot().toPath().resolve("parent").resolve("home");

        // Neither parent nor home exists: without the create flag access is denied, and with it
        // both folders are made and access is granted.
        assertFalse(AccessRegistry.checkAccess(home, false));
        assertTrue(AccessRegistry.checkAccess(home, true));
        assertTrue(Files.isDirectory(home));
    }

    @Test
    public void homeThatCannotBeAFolderDeniesAccess() throws IOException {
        // A plain file already sits at the home path, so access is denied even though creation is
        // allowed.
        final Path home = temp.newFile("home").toPath();

        assertFalse(AccessRegistry.checkAccess(home, true));
    }
}
