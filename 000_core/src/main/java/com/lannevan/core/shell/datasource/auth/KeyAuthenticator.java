/*
 * Login credentials that name a private key file and its passphrase, stored as XML elements. Both
 * values are part of ShellDataSource.comparable, the passphrase only when passwords are compared.
 */
package com.lannevan.core.shell.datasource.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** Login with a private key file, protected by an optional passphrase. */
@XmlAccessorType(XmlAccessType.FIELD)
public class KeyAuthenticator extends Authenticator {

    /**
     * Fixed so serialized hosts from earlier builds of this class still read in.
     */
    private static final long serialVersionUID = 1L;

    @XmlElement(name = "keyPath")
    private String keyPath;

    /**
     * Null or empty when the key has no passphrase.
     */
    @XmlElement(name = "keyPassword")
    private String keyPassword;

    /**
     * Needed for XML binding, which creates the object first and sets the fields afterwards.
     */
    public KeyAuthenticator() {
    }

    public KeyAuthenticator(String username, String keyPath, String keyPassword) {
        super(username);
        this.keyPath = keyPath;
        this.keyPassword = keyPassword;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
}
