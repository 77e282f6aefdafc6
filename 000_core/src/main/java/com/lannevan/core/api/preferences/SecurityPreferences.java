package com.lannevan.core.api.preferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Security of the stored configuration: whether passwords are saved encrypted. */
@XmlAccessorType(XmlAccessType.FIELD)
public class SecurityPreferences {

    private boolean securePasswords = true;

    public boolean isSecurePasswords() {
        return securePasswords;
    }
}
