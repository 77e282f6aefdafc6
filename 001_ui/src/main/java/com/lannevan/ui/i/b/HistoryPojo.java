/*
 * JAXB root element of the history file, written and read through field access, so the getters and
 * setters below play no part in the XML mapping. It holds a version attribute and, in list order,
 * one child element per HistoryEntryPojo.
 */
package com.lannevan.ui.i.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The history file: the search runs, oldest first.
 */
@XmlRootElement(name = "historyEntries")
@XmlAccessorType(XmlAccessType.FIELD)
public class HistoryPojo {
    /**
     * Defaults to an empty string, so a file read without this attribute keeps "" rather than
     * null.
     */
    @XmlAttribute
    private String version = "";

    /**
     * A copy-on-write list lets addEntry run while another thread iterates the entries, without a
     * ConcurrentModificationException.
     */
    @XmlElementRefs({ @XmlElementRef(type = HistoryEntryPojo.class) })
    private List<HistoryEntryPojo> historyEntries = new CopyOnWriteArrayList<>();

    public void addEntry(HistoryEntryPojo entry) {
        historyEntries.add(entry);
    }

    public List<HistoryEntryPojo> getHistoryEntries() {
        return historyEntries;
    }

    /**
     * Replaces the list with the one given, which need not be copy-on-write.
     */
    public void setHistoryEntries(List<HistoryEntryPojo> historyEntries) {
        this.historyEntries = historyEntries;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
