/*
 * JAXB maps each field to a child element of historyEntry because the access type is FIELD;
 * getters and setters play no part in binding. Field initializers run first, so an element missing
 * from the file leaves its default, such as an empty name or the load time as lastRun. The column
 * list stays null unless it is set or read. toModel turns the entry into a HistoryEntryModel for
 * the history tab.
 */
package com.lannevan.ui.i.b;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.ui.functor.filter.GroupingFilterModel;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One search run kept in the history file.
 */
@XmlRootElement(name = "historyEntry")
@XmlAccessorType(XmlAccessType.FIELD)
public class HistoryEntryPojo {
    @XmlElement(name = "name")
    private String name = "";
    @XmlElement(name = "profileName")
    private String profileName = "";
    @XmlElement(name = "type")
    private String type = "";
    @XmlElement(name = "groupFilter")
    private GroupingFilter groupFilter = new GroupingFilter();
    @XmlElement(name = "lastRun")
    private Date lastRun = new Date();
    /**
     * With a wrapper, a null list writes no element at all, while an empty list writes an empty
     * customizedVisibleColumns element; each entry becomes one columnName.
     */
    @XmlElementWrapper(name = "customizedVisibleColumns")
    @XmlElement(name = "columnName")
    private List<String> customizedVisibleColumns;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GroupingFilter getGroupFilter() {
        return groupFilter;
    }

    public void setGroupFilter(GroupingFilter groupFilter) {
        this.groupFilter = groupFilter;
    }

    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    public List<String> getCustomizedVisibleColumns() {
        return customizedVisibleColumns;
    }

    public void setCustomizedVisibleColumns(List<String> customizedVisibleColumns) {
        this.customizedVisibleColumns = customizedVisibleColumns;
    }

    public HistoryEntryModel toModel() {
        HistoryEntryModel model = new HistoryEntryModel();
        model.setName(name);
        model.setProfileName(profileName);
        model.setType(type);
        // Only the filter is converted, into its UI model; the same Date and List objects are
        // handed over, so in-place changes to them show up in both objects.
        model.setGroupFilter(GroupingFilterModel.fromPojo(groupFilter));
        model.setLastRun(lastRun);
        model.setCustomizedVisibleColumns(customizedVisibleColumns);
        // HistoryModel compares against this back link when the controller reports removed
        // entries.
        model.setSource(this);
        return model;
    }
}
