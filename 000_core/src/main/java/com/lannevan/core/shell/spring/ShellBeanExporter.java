package com.lannevan.core.shell.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.spring.CoreContext;
import com.lannevan.core.shell.session.ShellFactory;

/** Gives the shell beans of the core context to the UI. It is itself a bean of that context (see ShellConfig). */
public class ShellBeanExporter implements ApplicationContextAware {

    private static volatile ShellBeanExporter instance;

    private ApplicationContext context;

    /** The exporter of the core context, which is created on first use. */
    public static ShellBeanExporter getInstance() {
        CoreContext.get();
        return instance;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
        instance = this;
    }

    public DataService getDataService() {
        return context.getBean("shellDataService", DataService.class);
    }

    public ShellFactory getShellResourceFactory() {
        return context.getBean(ShellFactory.class);
    }
}
