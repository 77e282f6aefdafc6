package com.lannevan.core.service.spring;

import com.lannevan.core.kernel.spring.CoreContext;

/** Gives the core api services (search, tail, fetch, ...) of the core context to the UI. */
public final class ServiceBeanExporter {

    private ServiceBeanExporter() {
    }

    public static <T> T getBean(Class<T> type) {
        return CoreContext.getBean(type);
    }
}
