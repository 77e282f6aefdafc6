package com.lannevan.ui.application.registry;

import com.lannevan.ui.images.AppPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

/**
 * Start-up gate: the program keeps its preferences, views and histories in its home folder, so it can only run when
 * that folder can be read and written.
 */
public final class AccessRegistry {

    private static final Logger log = Logger.getLogger(AccessRegistry.class);

    private AccessRegistry() {
    }

    /**
     * @param create create the home folder when it does not exist yet
     * @return whether the home folder exists and can be read and written
     */
    public static boolean checkAccess(final boolean create) {
        return checkAccess(Paths.get(AppPaths.INSTANCE.pathToRetroHomeFolder()), create);
    }

    static boolean checkAccess(final Path home, final boolean create) {
        if (create && !Files.isDirectory(home)) {
            try {
                Files.createDirectories(home);
            } catch (final IOException e) {
                log.error(home, e);
                return false;
            }
        }
        return Files.isDirectory(home) && Files.isReadable(home) && Files.isWritable(home);
    }
}
