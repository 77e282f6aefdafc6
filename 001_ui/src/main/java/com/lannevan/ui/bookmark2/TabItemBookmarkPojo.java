/*
 * JAXB form of a bookmark tab, written as a tabBookmark element with id, name and order
 * attributes. The bookmark list is XmlTransient, so it is held in memory through
 * setBookmarkEntries but is not written out. toModel restores only the id, name and order, and the
 * model it creates loads its own bookmark list from the controller rather than from this pojo.
 */
package com.lannevan.ui.bookmark2;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

import com.lannevan.ui.debug.TabItemPojo;

@XmlRootElement(name = "tabBookmark")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemBookmarkPojo implements TabItemPojo {
  @XmlAttribute(name = "id")
  private String id;
  
  @XmlAttribute(name = "name")
  private String name;

  private static final String DEFAULT_NAME = "".intern();

  @XmlAttribute(name = "order")
  private Integer order;
  
  /**
   * filled by TabItemBookmarkModel.toPojo3 and left out of the XML
   */
  @XmlTransient
  private BookmarkPojo bookmark;
  
  public TabItemBookmarkPojo() {
    id = UUID.randomUUID().toString();
    name = DEFAULT_NAME;
    order = Integer.valueOf(0);
  }

  @Override
  public String getId() {
    return id;
  }
  
  @Override
  public void setId(String id) {
    this.id = id;
  }
  
  @Override
  public String getName() {
    return name;
  }
  
  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public Integer getOrder() {
    return order;
  }
  
  @Override
  public void setOrder(Integer order) {
    this.order = order;
  }
  
  public BookmarkPojo getBookmark() {
    return bookmark;
  }

  /**
   * stores the BookmarkPojo that getBookmark returns
   */
  public void setBookmarkEntries(BookmarkPojo bookmark) {
    this.bookmark = bookmark;
  }

  @Override
  public TabItemBookmarkModel toModel() {
    TabItemBookmarkModel model = new TabItemBookmarkModel();
    model.setId(getId());
    model.setName(getName());
    model.setOrder(getOrder().intValue());
    return model;
  }

  /**
   * compares the bookmark list, id, name and order; a null on one side only equals a null on the
   * other
   */
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    
    TabItemBookmarkPojo other = (TabItemBookmarkPojo)obj;
    if (this.bookmark == null) {
      if (other.bookmark != null) {
        return false;
      }
    } else if (!this.bookmark.equals(other.bookmark)) {
      return false;
    }
    
    if ((!StringUtils.equals(this.id, other.id)) || (!StringUtils.equals(this.name, other.name)))
      return false;
    if (this.order == null) {
      if (other.order != null) {
        return false;
      }
    } else if (!this.order.equals(other.order)) {
      return false;
    }
    return true;
  }
  
  /**
   * uses the same fields as equals, starting at 1 with a multiplier of 31
   */
  public int hashCode() {
    int f = 1;
    f = 31 * f + (this.bookmark == null ? 0 : this.bookmark.hashCode());
    f = 31 * f + (this.id == null ? 0 : this.id.hashCode());
    f = 31 * f + (this.name == null ? 0 : this.name.hashCode());
    f = 31 * f + (this.order == null ? 0 : this.order.hashCode());
    return f;
  }
}
