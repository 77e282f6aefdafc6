/*
 * JAXB mapping of one location element: the directory path and source id become child elements and
 * the local flag becomes an attribute. Because access is by field, the XML names follow the field
 * names directoryPath, sourceId and isLocalPath, not the accessor names such as getDataSourceUuid
 * or setIsLocalPath.
 */
package com.lannevan.ui.c.e.b;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "location")
@XmlAccessorType(XmlAccessType.FIELD)
public class LocationEntryBean {

    @XmlElement
    private String directoryPath;

    @XmlElement
    private String sourceId;

    @XmlAttribute
    private boolean isLocalPath;

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public String getDataSourceUuid() {
        return sourceId;
    }

    public void setDataSourceUuid(String uuid) {
        this.sourceId = uuid;
    }

    public boolean isLocalPath() {
        return isLocalPath;
    }

    public void setIsLocalPath(boolean isLocalPath) {
        this.isLocalPath = isLocalPath;
    }
}
