package com.lannevan.core.local.spring;

import com.lannevan.core.kernel.spring.CoreContext;
import com.lannevan.core.kernel.spring.annotation.DataServiceBean;
import com.lannevan.core.kernel.spring.annotation.DataServiceKind;

import org.springframework.context.ApplicationContext;

/** Gives the local beans of the core context to the UI; of several beans of a type, the one marked LOCAL. */
public final class LocalBeanExporter {

    private LocalBeanExporter() {
    }

    public static <T> T getBean(Class<T> type) {
        ApplicationContext context = CoreContext.get();
        String[] names = context.getBeanNamesForType(type);
        for (String name : names) {
            DataServiceBean qualifier = context.findAnnotationOnBean(name, DataServiceBean.class);
            if (names.length == 1 || qualifier != null && qualifier.kind() == DataServiceKind.LOCAL) {
                return context.getBean(name, type);
            }
        }
        return context.getBean(type);
    }
}
