/*
 * Tab item model that owns a BookmarkModel and can build the tab widget for it. Disposing it
 * disposes the bookmark list first, and toPojo3 writes the id, name, order and converted bookmark
 * list into a TabItemBookmarkPojo.
 */
package com.lannevan.ui.bookmark2;

import com.lannevan.ui.a.c.TabItemBookmark;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.n.d.BaseTabItem;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.swt.custom.CTabFolder;

public class TabItemBookmarkModel extends AbstractItemModel {
  
  private static final String DEFAULT_NAME = "".intern();
  private BookmarkModel bookmark;

  public TabItemBookmarkModel() {
    this(RealmUtil.getRealm());
  }

  public TabItemBookmarkModel(Realm realm) {
    super(DEFAULT_NAME, false);
    // each instance loads its own BookmarkModel from the controller in the given realm
    bookmark = new BookmarkModel(realm);    
  }

  public BookmarkModel getBookmark() {
    return bookmark;
  }

  public void setBookmark(BookmarkModel bookmark) {
    this.bookmark = bookmark;
  }
  
  @Override
  public void disposeModel() {
    // the bookmark is disposed only while this item is disposable and not yet disposed, and before
    // the superclass disposal runs
    if (isDisposable()) {
      if (!isDisposed()) {
        bookmark.disposeModel();
      }
    }
    super.disposeModel();
  }

  @Override
  public TabItemBookmarkModel cloneModel() {
    // setBookmark replaces the freshly built BookmarkModel, so the clone and the original share
    // one bookmark list, and disposing either one disposes it for both
    TabItemBookmarkModel model = new TabItemBookmarkModel(RealmUtil.getRealm());
    model.setId(getId());
    model.setName(getName());
    model.setOrder(getOrder());
    model.setBookmark(getBookmark());
    return model;
  }

  @Override
  public TabItemBookmarkPojo toPojo3() {
    TabItemBookmarkPojo pojo = new TabItemBookmarkPojo();
    pojo.setBookmarkEntries(getBookmark().toPojo());
    pojo.setId(getId());
    pojo.setName(getName());
    pojo.setOrder(getOrder());
    return pojo;
  }

  @Override
  public BaseTabItem createTabItem(CTabFolder parent, int index) {
    return new TabItemBookmark(parent, this, 64, index);
  }
}
