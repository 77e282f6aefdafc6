/*
 * Spring qualifier annotation for the ShellFactory beans: a bean and an injection point match only
 * when they carry it with the same kind.
 */
package com.lannevan.core.shell.factory.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

/** Qualifies the ShellFactory bean of the given kind. */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE })
public @interface ShellResourceFactoryBean {

    // Spring compares this value when matching, so each kind needs exactly one bean.
    ShellResourceKind kind();
}
