/*
 * Editable UI-side copy of a history entry. It holds a GroupingFilterModel instead of the stored
 * GroupingFilter and links back to the HistoryEntryPojo it came from. A new instance starts with
 * empty strings, an AND group and its own creation time.
 */
package com.lannevan.ui.i.b;

import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.model.CloneableModel;

import java.util.Date;
import java.util.List;

/**
 * A row of the history tab.
 */
public class HistoryEntryModel implements CloneableModel {
    private String name = "";
    private String profileName = "";
    private String type = "";
    private GroupingFilterModel groupFilter = new GroupingFilterModel(BooleanOperation.AND);
    private Date lastRun = new Date();
    private List<String> customizedVisibleColumns;
    /** The stored entry this row shows. */
    private HistoryEntryPojo source;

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

    public GroupingFilterModel getGroupFilter() {
        return groupFilter;
    }

    public void setGroupFilter(GroupingFilterModel groupFilter) {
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

    HistoryEntryPojo getSource() {
        return source;
    }

    /**
     * Package-private, so only code in this package, such as HistoryEntryPojo.toModel, sets the
     * link that HistoryModel uses to find the rows of removed entries.
     */
    void setSource(HistoryEntryPojo source) {
        this.source = source;
    }

    @Override
    public HistoryEntryModel cloneModel() {
        HistoryEntryModel model = new HistoryEntryModel();
        model.setName(name);
        model.setProfileName(profileName);
        model.setType(type);
        // Only the filter group is cloned. The Date, the column list and the source are shared
        // with the original, so changing the date or the list in place affects both copies.
        model.setGroupFilter(groupFilter.cloneModel());
        model.setLastRun(lastRun);
        model.setCustomizedVisibleColumns(customizedVisibleColumns);
        // Keeping the source lets a clone still be matched against its stored entry.
        model.setSource(source);
        return model;
    }
}
