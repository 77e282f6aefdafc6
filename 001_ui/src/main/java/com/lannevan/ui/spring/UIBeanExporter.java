package com.lannevan.ui.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/*
 * An UIBeanExporter is an {@link ApplicationContextAware} implementation enabling the retrieval of Spring-managed
 * beans declared in an application context.
 */
@Component
public class UIBeanExporter implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		UIBeanExporter.applicationContext = applicationContext;
	}

    /*
     * Get a bean with the given bean id
     */
    public static Object getBean(String beanId) {
        return applicationContext.getBean(beanId);
    }
}
