/*
 * JAXB root for saved bookmarks: a bookmarkEntries element with a version attribute and one child
 * element per BookmarkEntryPojo. toModel turns it into a BookmarkModel, and equality compares the
 * entry list in order plus the version.
 */
package com.lannevan.ui.bookmark2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "bookmarkEntries")
@XmlAccessorType(XmlAccessType.FIELD)
public class BookmarkPojo {
  
  @XmlAttribute
  private String version;
  
  /**
   * each entry is written under the root element name that BookmarkEntryPojo declares
   */
  @XmlElementRefs({ @XmlElementRef(type=BookmarkEntryPojo.class)})
  private List<BookmarkEntryPojo> bookmarkEntries;
  
  public BookmarkPojo() {
    version = "";
    // a copy-on-write list, so iterating it while entries are added does not throw
    // ConcurrentModificationException
    bookmarkEntries = new CopyOnWriteArrayList<>();
  }
  
  public void addEntry(BookmarkEntryPojo entry) {
    bookmarkEntries.add(entry);
  }
  
  public List<BookmarkEntryPojo> getBookmarkEntries() {
    return bookmarkEntries;
  }
  
  public void setBookmarkEntries(List<BookmarkEntryPojo> bookmarkEntries) {
    this.bookmarkEntries = bookmarkEntries;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    
    BookmarkPojo other = (BookmarkPojo)obj;
    if (this.bookmarkEntries == null) {
      if (other.bookmarkEntries != null) {
        return false;
      }
    } else if (!this.bookmarkEntries.equals(other.bookmarkEntries)) {
      return false;
    }
    
    return StringUtils.equals(this.version, other.version);
  }

  public int hashCode() {
    int f = 1;
    f = 31 * f + (this.bookmarkEntries == null ? 0 : this.bookmarkEntries.hashCode());
    f = 31 * f + (this.version == null ? 0 : this.version.hashCode());
    return f;
  }

  public BookmarkModel toModel() {
    int e = BookmarkEntryModel.counter;
    // the BookmarkModel constructor already loads the controller's entries, so this pojo's entries
    // are appended after them; the version set next replaces the release version the constructor
    // put there
    BookmarkModel model = new BookmarkModel();
    model.setVersion(getVersion());
    Iterator iterator = this.getBookmarkEntries().iterator();
    // with a non-zero counter the first element is taken without a hasNext() check
    boolean skipCheck = e != 0;
    while (skipCheck || iterator.hasNext()) {
      skipCheck = false;
      BookmarkEntryPojo pojo = (BookmarkEntryPojo) iterator.next();
      model.getEntries().add(pojo.toModel());
    }
    return model;
  }
}
