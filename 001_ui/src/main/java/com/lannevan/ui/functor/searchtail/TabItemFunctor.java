package com.lannevan.ui.functor.searchtail;

import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.debug.AbstractItemModel;

public abstract class TabItemFunctor extends AbstractItemModel {

  protected TabItemFunctor(final String name, final boolean editing) {
    super(name, editing);
  }

  public abstract ResultCollector getDetailModel();

  public abstract void accept(final TabItemVisitor tabItemVisitor);

}
