/*
 * The JAXB root of the text history. It holds a version attribute and the list of entries, and the
 * entries are written as entry elements directly under the root.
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

/**
 * The remembered texts of the search, wildcard and directory filter fields, newest first.
 */
@XmlRootElement(name = "textHistory")
@XmlAccessorType(XmlAccessType.FIELD)
public class HistoryRootBean {

    @XmlAttribute
    private String version = StringUtils.EMPTY;

    /**
     * The element reference takes the element name from HistoryBean's own root element annotation.
     * The getter returns the live list, which callers change in place; being copy-on-write, it can
     * be iterated while it is changed.
     */
    @XmlElementRefs({ @XmlElementRef(type = HistoryBean.class) })
    private final List<HistoryBean> entries = new CopyOnWriteArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<HistoryBean> getEntries() {
        return entries;
    }
}
