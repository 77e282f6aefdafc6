/*
 * Kinds of shell resource factory, named by ShellConfig in its ShellResourceFactoryBean
 * annotation.
 */
package com.lannevan.core.shell.factory.annotation;

public enum ShellResourceKind {

    LOAD_AWARE_DETECTING
}
