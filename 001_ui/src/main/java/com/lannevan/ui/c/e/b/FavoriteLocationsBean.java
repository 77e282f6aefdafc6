/*
 * JAXB root for a locations XML document, holding a version attribute and a list of location
 * elements. The list is mapped through the root element that LocationEntryBean declares. Field
 * access means JAXB reads and writes the fields directly rather than going through the accessors.
 */
package com.lannevan.ui.c.e.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "locations")
@XmlAccessorType(XmlAccessType.FIELD)
public class FavoriteLocationsBean {

    @XmlAttribute
    private String version = StringUtils.EMPTY;

    @XmlElementRefs({ @XmlElementRef(type = LocationEntryBean.class) })
    private final List<LocationEntryBean> entries;

    public FavoriteLocationsBean() {
        // A copy-on-write list lets readers iterate while entries are added. getFavoriteLocations
        // hands out this live list, so callers, including JAXB when unmarshalling, fill it in
        // place.
        entries = new CopyOnWriteArrayList<>();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<LocationEntryBean> getFavoriteLocations() {
        return entries;
    }
}
