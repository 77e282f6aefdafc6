/*
 * Declares the kernel beans of the core context: the host load manager, the progress tracker and
 * the pool of threads that requests run on.
 */
package com.lannevan.core.kernel.spring;

import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.progress.ProgressTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Kernel beans: per-host load limits, the threads requests run on, request progress. */
@Configuration
public class KernelConfig {

    @Bean
    public HostLoadManager hostLoadManager() {
        return new HostLoadManager();
    }

    @Bean(destroyMethod = "shutdownNow")
    public ExecutorService requestExecutor() {
        AtomicInteger count = new AtomicInteger();
        // Threads are made on demand and idle ones are reused. As daemons they do not keep the JVM
        // alive, and shutdownNow interrupts them when the context closes. The shared counter names
        // them core-request-1, core-request-2 and so on.
        return Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "core-request-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    @Bean
    public ProgressTracker progressTracker() {
        return new ProgressTracker();
    }
}
