/*
 * UI-side bookmark entry that a bookmark table reads through getName, getPath, getDescription and
 * getDate. It holds a tab name, a profile name, a type, a grouping filter and an optional list of
 * visible column names. cloneModel makes a copy for editing, and toPojo2 turns the entry into the
 * JAXB-bound BookmarkEntryPojo, whose toModel converts it back. Two entries count as the same
 * bookmark when their tab and profile names match ignoring case and their filters are equal,
 * whatever their ids.
 */
package com.lannevan.ui.bookmark2;

import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.GroupingFilterModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BookmarkEntryModel implements CloneableModel
{
  /**
   * a fresh random UUID for each instance; cloneModel and BookmarkEntryPojo.toModel overwrite it
   * with setId, so copies keep the source id
   */
  private String id;
  private String type;
  private String profileName;
  private String tabName;
  
  private static final String DEFAULT_TYPE = "".intern();

  /**
   * starts as an empty AND grouping; cloneModel, toPojo2 and hashCode call into it with no null
   * check, so it has to stay non-null for them
   */
  private GroupingFilterModel groupFilter;
  private List<String> customizedVisibleColumns;
  /**
   * defaults to the moment the entry is constructed
   */
  private Date date = new Date();
  public static int counter = 0;
  
  public BookmarkEntryModel() {
    id = UUID.randomUUID().toString();
    type = DEFAULT_TYPE;
    profileName = "";
    tabName = "";
    groupFilter = new GroupingFilterModel(BooleanOperation.AND);
  }

  public String getId() {
    return id;
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  public String getType() {
    return type;
  }
  
  public void setType(String type) {
    this.type = type;
  }
  
  public String getProfileName() {
    return profileName;
  }
  
  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }
  
  public String getTabName() {
    return tabName;
  }
  
  public void setTabName(String tabName) {
    this.tabName = tabName;
  }
  
  public GroupingFilterModel getGroupFilter() {
    return groupFilter;
  }
  
  public void setGroupFilter(GroupingFilterModel groupFilter) {
    this.groupFilter = groupFilter;
  }

  /**
   * id, type, date and visible columns are left out, so entries with different ids can still be
   * equal. For example, tab "Main" with profile "prod" equals tab "MAIN" with profile "PROD" when
   * the filters are equal, and null names on both sides also match through StringUtils
   */
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (obj.getClass() != getClass()))
    {
      return false;
    }
    BookmarkEntryModel other = (BookmarkEntryModel)obj;
    String tab1 = getTabName();
    String tab2 = other.getTabName();
    String profile1 = getProfileName();
    String profile2 = other.getProfileName();
    GroupingFilterModel group1 = getGroupFilter();
    GroupingFilterModel group2 = other.getGroupFilter();
    
    if ((group1 == null)) {
      if (group2 != null) {
        return false;
      }
    }
    else if (!group1.equals(group2)) {
      return false;
    }
    
    return (StringUtils.equalsIgnoreCase(tab1, tab2)) && (StringUtils.equalsIgnoreCase(profile1, profile2));
  }
  
  /**
   * folds tab name, profile name and filter together, starting at 1 with a multiplier of 31
   */
  public int hashCode() {
    int f = 1;
    f = 31 * f + tabName.hashCode();
    f = 31 * f + (profileName == null ? 0 : profileName.hashCode());
    f = 31 * f + groupFilter.hashCode();
    return f;
  }

  @Override
  public BookmarkEntryModel cloneModel()
  {
    // the new random id is replaced by setId, so the clone keeps the same id. The filter is copied
    // through its own cloneModel, but the column list and date are handed over as the same
    // objects, so changing them in place shows in both entries
    BookmarkEntryModel model = new BookmarkEntryModel();
    model.setGroupFilter(getGroupFilter().cloneModel());
    model.setId(getId());
    model.setTabName(getTabName());
    model.setProfileName(getProfileName());
    model.setType(getType());
    model.setCustomizedVisibleColumns(getCustomizedVisibleColumns());
    model.setDate(getDate());
    return model;
  }

  /**
   * only the filter is converted, through its toPojo; the column list and date go across as the
   * same objects
   */
  public BookmarkEntryPojo toPojo2()
  {
    BookmarkEntryPojo pojo = new BookmarkEntryPojo();
    pojo.setGroupFilter(getGroupFilter().toPojo());
    pojo.setId(getId());
    pojo.setProfileName(getProfileName());
    pojo.setTabName(getTabName());
    pojo.setType(getType());
    pojo.setCustomizedVisibleColumns(getCustomizedVisibleColumns());
    pojo.setDate(getDate());

    return pojo;
  }

  // the bookmark table shows the tab name, the profile, the type and when the bookmark was made
  public String getName() {
    return tabName;
  }

  public String getPath() {
    return profileName;
  }

  public String getDescription() {
    return type;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public List<String> getCustomizedVisibleColumns() {
    return customizedVisibleColumns;
  }

  public void setCustomizedVisibleColumns(List<String> customizedVisibleColumns) {
    this.customizedVisibleColumns = customizedVisibleColumns;
  }
}
