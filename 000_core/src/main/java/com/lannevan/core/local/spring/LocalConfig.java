/*
 * Registers the local machine's FileAccess and its DataService for the core context.
 */
package com.lannevan.core.local.spring;

import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.access.FileAccess;
import com.lannevan.core.kernel.spring.annotation.DataServiceBean;
import com.lannevan.core.kernel.spring.annotation.DataServiceKind;
import com.lannevan.core.local.access.LocalFileAccess;
import com.lannevan.core.local.service.LocalDataService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** The local machine part of the core context. */
@Configuration
public class LocalConfig {

    @Bean
    public FileAccess localFileAccess() {
        return new LocalFileAccess();
    }

    /**
     * The LOCAL qualifier on this bean method is what LocalBeanExporter reads through
     * findAnnotationOnBean to choose this service over the shell one.
     */
    @Bean
    @DataServiceBean(kind = DataServiceKind.LOCAL)
    public DataService localDataService() {
        return new LocalDataService();
    }
}
