package com.lannevan.core.api.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Creates and closes Spring application contexts built from configuration classes. */
public final class BeanContextCreator {

    private BeanContextCreator() {
    }

    /** A refreshed context with the beans of the given configuration classes. */
    public static ApplicationContext create(Class<?>... configurations) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.setClassLoader(configurations[0].getClassLoader());
        context.register(configurations);
        context.refresh();
        return context;
    }

    public static void close(ApplicationContext context) {
        if (context instanceof ConfigurableApplicationContext) {
            ((ConfigurableApplicationContext) context).close();
        }
    }
}
