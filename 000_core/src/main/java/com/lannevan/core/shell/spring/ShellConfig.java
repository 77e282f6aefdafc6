/*
 * Spring configuration that builds the shell beans. Each bean takes the kernel's HostLoadManager,
 * so logins, file access and detection share the same per-host connection limits. It also
 * registers ShellBeanExporter, which keeps a static handle to this context for code outside
 * Spring.
 */
package com.lannevan.core.shell.spring;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.lannevan.core.api.service.DetectService;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.spring.annotation.DataServiceBean;
import com.lannevan.core.kernel.spring.annotation.DataServiceKind;
import com.lannevan.core.shell.access.ShellFileAccess;
import com.lannevan.core.shell.detect.ShellDetectService;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceKind;
import com.lannevan.core.shell.session.LoadAwareShellFactory;
import com.lannevan.core.shell.session.ShellFactory;

/** The shell (SSH) part of the core Spring context. Needs the HostLoadManager bean of the kernel. */
@Configuration
public class ShellConfig {

    @Bean
    @ShellResourceFactoryBean(kind = ShellResourceKind.LOAD_AWARE_DETECTING)
    public ShellFactory shellResourceFactory(HostLoadManager hostLoadManager) {
        // ShellBeanExporter.getShellResourceFactory finds this bean by its type, ShellFactory.
        return new LoadAwareShellFactory(hostLoadManager);
    }

    /** The shell DataService, which is also the FileAccess of shell hosts. */
    @Bean
    @DataServiceBean(kind = DataServiceKind.SHELL)
    public ShellFileAccess shellDataService(HostLoadManager hostLoadManager) {
        // The bean name comes from this method's name, and ShellBeanExporter.getDataService looks
        // up "shellDataService", so renaming the method breaks that lookup.
        return new ShellFileAccess(hostLoadManager);
    }

    @Bean
    public DetectService detectService(HostLoadManager hostLoadManager) {
        return new ShellDetectService(hostLoadManager);
    }

    @Bean
    public ShellBeanExporter shellBeanExporter() {
        // Spring calls setApplicationContext on it, which sets the exporter's static instance.
        return new ShellBeanExporter();
    }
}
