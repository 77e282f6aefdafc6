package com.lannevan.ui.application.jvm;

import com.lannevan.ui.images.AppPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Lays out the home folder under the parent folder given at start: the home folder and its desktop-views folder.
 */
public class JvmLayoutInitializer implements Runnable {

    @Override
    public void run() {
        for (final String folder : new String[] { AppPaths.INSTANCE.pathToRetroHomeFolder(),
                AppPaths.INSTANCE.pathToDesktopFolder() }) {
            try {
                Files.createDirectories(Paths.get(folder));
            } catch (final IOException e) {
                throw new JvmArgumentException(folder + ": " + e.getMessage());
            }
        }
    }
}
