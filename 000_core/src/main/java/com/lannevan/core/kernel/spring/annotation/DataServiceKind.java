/*
 * The two kinds a DataServiceBean qualifier can name.
 */
package com.lannevan.core.kernel.spring.annotation;

public enum DataServiceKind {

    LOCAL, SHELL
}
