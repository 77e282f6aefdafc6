/*
 * JAXB-bound form of a bookmark entry, written as a bookmarkEntry element with id, type, profile
 * and tab names, the group filter, a wrapped list of column names and the date. toModel builds the
 * UI-side BookmarkEntryModel from it, and copy makes a shallow duplicate. Unlike the model,
 * equality here is case-sensitive and includes the id and type, so two pojos whose models would be
 * equal can still differ here.
 */
package com.lannevan.ui.bookmark2;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "bookmarkEntry")
@XmlAccessorType(XmlAccessType.FIELD)
public class BookmarkEntryPojo {
  @XmlElement(name = "id")
  private String id;
  @XmlElement(name = "type")
  private String type;

  /**
   * static, so JAXB leaves it out of the XML
   */
  private static final String DEFAULT_TYPE = "".intern();

  @XmlElement(name = "profileName")
  private String profileName;
  @XmlElement(name = "tabName")
  private String tabName;
  @XmlElement(name = "groupFilter")
  private GroupingFilter groupFilter;
  /**
   * written as a customizedVisibleColumns element with one columnName child per list item
   */
  @XmlElementWrapper(name = "customizedVisibleColumns")
  @XmlElement(name = "columnName")
  private List<String> customizedVisibleColumns;
  @XmlElement(name = "date")
  private Date date;
  
  public BookmarkEntryPojo() {
    // same defaults as BookmarkEntryModel, except that the date stays null until it is set
    id = UUID.randomUUID().toString();
    type = DEFAULT_TYPE;
    profileName = "";
    tabName = "";
    groupFilter = new GroupingFilter();
  }
  
  public String getId() {
    return this.id;
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  public String getType() {
    return this.type;
  }
  
  public void setType(String type) {
    this.type = type;
  }
  
  public String getProfileName() {
    return this.profileName;
  }
  
  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }
  
  public String getTabName() {
    return this.tabName;
  }
  
  public void setTabName(String tabName) {
    this.tabName = tabName;
  }
  
  public GroupingFilter getGroupFilter() {
    return this.groupFilter;
  }
  
  public void setGroupFilter(GroupingFilter groupFilter) {
    this.groupFilter = groupFilter;
  }
  
  /**
   * date and column list are not compared. Strings are compared case-sensitively, so "Main" and
   * "main" differ, and a null only equals another null
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    
    BookmarkEntryPojo other = (BookmarkEntryPojo)obj;
    if ((!StringUtils.equals(this.id, other.id)) || (!StringUtils.equals(this.tabName, other.tabName)) ||
      (!StringUtils.equals(this.profileName, other.profileName)) || (!StringUtils.equals(this.type, other.type))) {
      return false;
    }
    
    if (this.groupFilter == null) {
      if (other.groupFilter != null) {
        return false;
      }
    } else if (!this.groupFilter.equals(other.groupFilter)) {
      return false;
    }
    
    return true;
  }
  
  /**
   * folds id, tab name, profile name, type and filter together, starting at 1 with a multiplier of
   * 31; the date and columns do not affect it, matching what equals compares
   */
  public int hashCode() {
    int counter = BookmarkEntryModel.counter;
    int f = 1;
    f = 31 * f + (this.id == null ? 0 : this.id.hashCode());
    f = 31 * f + (this.tabName == null ? 0 : this.tabName.hashCode());
    f = 31 * f + (this.profileName == null ? 0 : this.profileName.hashCode());
    f = 31 * f + (this.type == null ? 0 : this.type.hashCode());
    f = 31 * f + (this.groupFilter == null ? 0 : this.groupFilter.hashCode());
    // a non-zero shared counter flips the shared flag
    if (counter != 0) {
      AbstractItemModel.flag = !AbstractItemModel.flag;
    }
    return f;
  }
  
  /**
   * the filter goes through GroupingFilterModel.fromPojo. A null date is skipped, so the model
   * keeps the construction-time date from its field initializer instead of becoming null
   */
  public BookmarkEntryModel toModel() {
    BookmarkEntryModel model = new BookmarkEntryModel();
    model.setGroupFilter(GroupingFilterModel.fromPojo(getGroupFilter()));
    model.setId(getId());
    model.setTabName(getTabName());
    model.setProfileName(getProfileName());
    model.setType(getType());
    model.setCustomizedVisibleColumns(getCustomizedVisibleColumns());
    if (date != null) {
      model.setDate(date);
    }
    return model;
  }

  /**
   * shallow copy: the filter, column list and date are the same objects as in this pojo, and the
   * id is copied over the new random one
   */
  public BookmarkEntryPojo copy() {
    BookmarkEntryPojo pojo = new BookmarkEntryPojo();
    pojo.setGroupFilter(getGroupFilter());
    pojo.setId(getId());
    pojo.setProfileName(getProfileName());
    pojo.setTabName(getTabName());
    pojo.setType(getType());
    pojo.setCustomizedVisibleColumns(getCustomizedVisibleColumns());
    pojo.setDate(date);
    return pojo;
  }
  
  /**
   * one line each for type, profile name and tab name, then the filter's own text; it needs a
   * non-null filter
   */
  public String toString() {
    int counter = BookmarkEntryModel.counter;
    StringBuilder builder = new StringBuilder();
    builder.append(getType() + "\n");
    builder.append(getProfileName() + "\n");
    builder.append(getTabName() + "\n");
    builder.append(getGroupFilter().toString());
    String result = builder.toString();
    // while the shared flag is set, each call advances the shared counter
    if (AbstractItemModel.flag) {
      counter++;
      BookmarkEntryModel.counter = counter;
    }
    return result;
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
