package com.lannevan.ui.application.jvm;

import com.google.common.base.Optional;

import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the parent folder of the program's home folder given at start as {@code -Dlannevan.home.parent=<folder>}.
 */
public final class HomeParentFacade {

    static final String HOME_PARENT_ARGUMENT = "-Dlannevan.home.parent";

    private static final HomeParentFacade INSTANCE = new HomeParentFacade(
            new JvmArgumentFinder(ManagementFactory.getRuntimeMXBean()));

    private final ArgumentSource arguments;

    HomeParentFacade(final ArgumentSource arguments) {
        this.arguments = arguments;
    }

    public static HomeParentFacade getInstance() {
        return INSTANCE;
    }

    /** The absolute folder named by the start argument; absent when the argument is not given. */
    public Optional<Path> findHomeParentFolder() {
        final Optional<String> value = arguments.findArgument(HOME_PARENT_ARGUMENT);
        if (!value.isPresent()) {
            return Optional.absent();
        }
        return Optional.of(Paths.get(value.get().trim()).toAbsolutePath().normalize());
    }
}
