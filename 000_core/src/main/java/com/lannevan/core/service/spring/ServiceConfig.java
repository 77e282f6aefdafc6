/*
 * Builds the core api services on one shared ServiceContext bean, which combines a FileResolver
 * over every FileAccess bean with the request executor, the progress tracker and the host load
 * manager. Spring injects that context into each service factory method below, so every service
 * resolves files, runs work and reports progress through the same objects.
 */
package com.lannevan.core.service.spring;

import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.core.api.service.DiscoverService;
import com.lannevan.core.api.service.PathService;
import com.lannevan.core.api.service.SearchService;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.kernel.access.FileAccess;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.progress.ProgressTracker;
import com.lannevan.core.service.engine.FileResolver;
import com.lannevan.core.service.impl.AutofindServiceImpl;
import com.lannevan.core.service.impl.DiscoverServiceImpl;
import com.lannevan.core.service.impl.FetchServiceImpl;
import com.lannevan.core.service.impl.PathServiceImpl;
import com.lannevan.core.service.impl.SearchServiceImpl;
import com.lannevan.core.service.impl.ServiceContext;
import com.lannevan.core.service.impl.SplitServiceImpl;
import com.lannevan.core.service.impl.TailServiceImpl;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The api services of the core context. They read files through every FileAccess bean (local, shell), so they work
 * on each data source that has one. The progress service is the kernel's ProgressTracker.
 */
@Configuration
public class ServiceConfig {

    /**
     * Spring collects all FileAccess beans into the list, so a new data source type only needs its
     * own FileAccess bean to be found by every service.
     */
    @Bean
    public ServiceContext serviceContext(List<FileAccess> accesses, ExecutorService requestExecutor,
            ProgressTracker progressTracker, HostLoadManager hostLoadManager) {
        // Each service gets this single context instance, so the FileResolver, executor, tracker
        // and load manager are shared and never duplicated per service.
        return new ServiceContext(new FileResolver(accesses), requestExecutor, progressTracker, hostLoadManager);
    }

    /**
     * Each factory method from here on takes only the context, so a service that needs another
     * kernel object needs it added to ServiceContext first.
     */
    @Bean
    public SearchService searchService(ServiceContext context) {
        return new SearchServiceImpl(context);
    }

    @Bean
    public TailService tailService(ServiceContext context) {
        return new TailServiceImpl(context);
    }

    @Bean
    public FetchService fetchService(ServiceContext context) {
        return new FetchServiceImpl(context);
    }

    @Bean
    public SplitService splitService(ServiceContext context) {
        return new SplitServiceImpl(context);
    }

    @Bean
    public DiscoverService discoverService(ServiceContext context) {
        return new DiscoverServiceImpl(context);
    }

    @Bean
    public PathService pathService(ServiceContext context) {
        return new PathServiceImpl(context);
    }

    @Bean
    public AutofindService autofindService(ServiceContext context) {
        return new AutofindServiceImpl(context);
    }
}
