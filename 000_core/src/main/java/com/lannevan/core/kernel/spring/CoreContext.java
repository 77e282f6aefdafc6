package com.lannevan.core.kernel.spring;

import com.lannevan.core.local.spring.LocalConfig;
import com.lannevan.core.service.spring.ServiceConfig;
import com.lannevan.core.shell.spring.ShellConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The core's own Spring context, made once on first use from the kernel, local, shell and service configurations
 * (no component scanning: the core runs embedded in an OSGi bundle). The bean exporters read from it.
 */
public final class CoreContext {

    private static AnnotationConfigApplicationContext context;

    private CoreContext() {
    }

    public static synchronized AnnotationConfigApplicationContext get() {
        if (context == null) {
            AnnotationConfigApplicationContext created = new AnnotationConfigApplicationContext();
            created.setClassLoader(CoreContext.class.getClassLoader());
            created.register(KernelConfig.class, LocalConfig.class, ShellConfig.class, ServiceConfig.class);
            created.refresh();
            context = created;
        }
        return context;
    }

    public static <T> T getBean(Class<T> type) {
        return get().getBean(type);
    }
}
