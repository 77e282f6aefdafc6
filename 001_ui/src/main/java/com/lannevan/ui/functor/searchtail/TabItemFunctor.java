/*
 * Abstract base for tab models, adding a detail model and visitor dispatch to AbstractItemModel
 * and the MessageSink contract.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.notification.sink.MessageSink;

public abstract class TabItemFunctor extends AbstractItemModel implements MessageSink {

  /**
   * Static and public, so one value is shared by all tab models and can be written from anywhere.
   */
  public static int sharedFlag;

  protected TabItemFunctor(final String name, final boolean editing) {
    super(name, editing);
  }

  public abstract ResultCollector getDetailModel();

  public abstract void accept(final TabItemVisitor tabItemVisitor);

}
