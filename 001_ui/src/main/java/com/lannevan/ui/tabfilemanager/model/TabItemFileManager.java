/*
 * Model for a file manager tab. It copies itself, converts to its XML form and builds the SWT tab
 * that shows it, and each conversion carries id, name and order across.
 */
package com.lannevan.ui.tabfilemanager.model;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.tabfilemanager.view.TabItemFileManagerTab;
import com.lannevan.ui.n.d.BaseTabItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;

public class TabItemFileManager
   extends AbstractItemModel {

   private static final String DEFAULT_TITLE = "".intern();

   public TabItemFileManager() {
      super(DEFAULT_TITLE, true);
   }

   @Override
   public TabItemFileManager cloneModel() {
      // The clone keeps the same id, so it names the same tab rather than a new one.
      final TabItemFileManager source = new TabItemFileManager();
      source.setId(getId());
      source.setName(getName());
      source.setOrder(getOrder());
      return source;
   }

   @Override
   public TabItemFileManagerPojo toPojo3() {
      final TabItemFileManagerPojo source = new TabItemFileManagerPojo();
      source.setId(getId());
      source.setName(getName());
      source.setOrder(getOrder());
      return source;
   }

   @Override
   public BaseTabItem createTabItem(final CTabFolder folder,
                                    final int style) {
      // SWT.CLOSE becomes the item style and the caller's style the folder style, so every file
      // manager tab gets a close button.
      return new TabItemFileManagerTab(folder, this, SWT.CLOSE, style);
   }

}
