/*
 * Model behind a tab that scrolls through the file of one DataUnit. It is built from a data unit,
 * optionally with an explicit name, or from a ResultEntry whose data unit it opens and which it
 * keeps for later lookup. toPojo3 keeps only the name and data unit for saving, createTabItem
 * builds the SWT view item bound to this model, and accept routes a TabItemVisitor to
 * visitFileScroller.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.model.ResultCollector;

import java.util.Optional;

import org.eclipse.swt.custom.CTabFolder;

public class FileScrollerTabItem extends TabItemFunctor {

  private final DataUnit                dataUnit;
  /**
   * Null unless the item was built from a ResultEntry or cloned from one that was; getResultEntry
   * wraps it in an Optional, so callers never see the null directly.
   */
  private ResultEntry                   resultEntry;
  private ResultCollector detailModel;

  public FileScrollerTabItem(final String name, final DataUnit dataUnit) {
    super(name, true);
    this.dataUnit = dataUnit;
  }

  public FileScrollerTabItem(final DataUnit dataUnit) {
    // The default name is the source, the separator and the file path concatenated.
    this(dataUnit.getSource() + separator + dataUnit.getFile().getPath(), dataUnit);
  }

  public FileScrollerTabItem(final ResultEntry resultEntry) {
    this(resultEntry.getDataUnit());
    this.resultEntry = resultEntry;
  }

  @Override
  public TabItemFileScrollerPojo toPojo3() {
    final TabItemFileScrollerPojo fileScrollerPojo = new TabItemFileScrollerPojo();
    fileScrollerPojo.setName(getName());
    fileScrollerPojo.setDataUnit(getDataUnit());
    return fileScrollerPojo;
  }

  @Override
  public FileScrollerTabItem cloneModel() {
    // The clone shares the data unit and result entry with this item, but detailModel is not
    // carried over and stays null.
    final FileScrollerTabItem clone = new FileScrollerTabItem(getName(), getDataUnit());
    clone.resultEntry = resultEntry;
    return clone;
  }
  
  @Override
  public com.lannevan.ui.functor.view.FileScrollerTabItem createTabItem(final CTabFolder tabFolder, final int lineIndex) {
    return new com.lannevan.ui.functor.view.FileScrollerTabItem(tabFolder, this, 64, lineIndex);
  }

  public DataUnit getDataUnit() {
    return dataUnit;
  }
  
  public CacheEntry getCacheEntry() {
    // A new CacheEntry is built on each call from the same data unit.
    return new CacheEntry(dataUnit);
  }

  public Optional<ResultEntry> getResultEntry() {
    return Optional.ofNullable(resultEntry);
  }
  
  @Override
  public ResultCollector getDetailModel() {
    return detailModel;
  }
  
  public void setDetailModel(final ResultCollector detailModel) {
    this.detailModel = detailModel;
  }

  @Override
  public void accept(final TabItemVisitor tabItemVisitor) {
    tabItemVisitor.visitFileScroller(this);
  }
  
  /**
   * Assigned in the static block below, which runs at class load, before any constructor can read
   * it for the default name.
   */
  private static final String separator;
  static {
    // masked literal, XOR with a five-value rolling key
    final char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      final int key;
      // The key cycles with the character index, e.g. index 7 gives 7 % 5 = 2 and key 31.
      switch (index % 5) {
        case 0:
          key = 19;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 72;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    separator = new String(chars).intern();
  }

}
