/*
 * A Spring qualifier whose kind tells the local DataService bean from the shell one when both
 * match the same type.
 */
package com.lannevan.core.kernel.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

/** Picks the local or the shell DataService bean. */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE })
public @interface DataServiceBean {

    DataServiceKind kind();
}
