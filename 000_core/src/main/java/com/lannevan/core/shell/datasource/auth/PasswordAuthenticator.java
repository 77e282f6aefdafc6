/*
 * Login credentials with a password stored as an XML element; ShellDataSourceFactory creates one
 * with an empty password for new hosts.
 */
package com.lannevan.core.shell.datasource.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Login with a password. */
@XmlAccessorType(XmlAccessType.FIELD)
public class PasswordAuthenticator extends Authenticator {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "password")
    private String password;

    /**
     * Needed for XML binding, which creates the object first and sets the fields afterwards.
     */
    public PasswordAuthenticator() {
    }

    public PasswordAuthenticator(String username, String password) {
        super(username);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
