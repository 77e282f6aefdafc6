/*
 * Base of the SSH login credentials, holding the user name shared by every login kind and bound to
 * XML by field. Subclasses add their own secrets; clone copies a login so a new host does not
 * share the instance it was made from.
 */
package com.lannevan.core.shell.datasource.auth;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/** The credentials of an SSH login. */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Authenticator implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "username")
    private String username;

    protected Authenticator() {
    }

    /**
     * The user name may be null or empty; getDefaultDescription then shows only the address.
     */
    protected Authenticator(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Copies all fields, subclass fields included; these are strings, so the copy shares nothing
     * that can change.
     */
    @Override
    public Authenticator clone() {
        try {
            return (Authenticator) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
