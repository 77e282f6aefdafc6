/*
 * Holds one limit, the autofind file count, default 100. It has only a getter; JAXB sets the field
 * directly.
 */
package com.lannevan.core.api.preferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Limits that apply to data sources. */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataSourcesPreferences {

    private int autofindMaxFileCount = 100;

    public int getAutofindMaxFileCount() {
        return autofindMaxFileCount;
    }
}
