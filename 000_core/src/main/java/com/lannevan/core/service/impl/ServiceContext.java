/*
 * Holds the resolver, executor, progress tracker and host load manager, which each service copies
 * in the FileServiceSupport constructor. The fields are package-private and set only in the
 * constructor.
 */
package com.lannevan.core.service.impl;

import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.progress.ProgressTracker;
import com.lannevan.core.service.engine.FileResolver;

import java.util.concurrent.ExecutorService;

/** The kernel parts the services are built on. */
public final class ServiceContext {

    final FileResolver resolver;

    final ExecutorService executor;

    final ProgressTracker progress;

    final HostLoadManager hostLoadManager;

    public ServiceContext(FileResolver resolver, ExecutorService executor, ProgressTracker progress,
            HostLoadManager hostLoadManager) {
        this.resolver = resolver;
        this.executor = executor;
        this.progress = progress;
        this.hostLoadManager = hostLoadManager;
    }
}
