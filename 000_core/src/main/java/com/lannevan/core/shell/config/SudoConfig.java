/*
 * Holds the user-switch settings of a shell host, bound to XML by field and also
 * Java-serializable. Its only logic is clone, which ShellDataSourceFactory uses to give each new
 * host its own copy.
 */
package com.lannevan.core.shell.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/** How to switch to another user after the login; no approach means no switch. */
@XmlAccessorType(XmlAccessType.FIELD)
public class SudoConfig implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null means no switch; ShellDetectService and ShellDataSource.comparable both skip the other
     * fields then.
     */
    @XmlAttribute(name = "approach")
    private SudoApproach approach;

    /** The user to become; null means root. */
    @XmlAttribute(name = "user")
    private String user;

    /**
     * Stored as an element, not an attribute; comparable leaves it out when comparing without
     * passwords.
     */
    @XmlElement(name = "password")
    private String password;

    @XmlAttribute(name = "passwordRequired")
    private boolean passwordRequired;

    /** Whether to run a login shell of the user (sudo -i, su -l). */
    @XmlAttribute(name = "simulateInitialLogin")
    private boolean simulateInitialLogin;

    public SudoApproach getApproach() {
        return approach;
    }

    public void setApproach(SudoApproach approach) {
        this.approach = approach;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public boolean isSimulateInitialLogin() {
        return simulateInitialLogin;
    }

    public void setSimulateInitialLogin(boolean simulateInitialLogin) {
        this.simulateInitialLogin = simulateInitialLogin;
    }

    /**
     * A field-by-field copy; all fields are an enum, strings or booleans, so the copy shares
     * nothing that can change.
     */
    @Override
    public SudoConfig clone() {
        try {
            return (SudoConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
