/*
 * Callbacks for visitor dispatch over the two tab model kinds, reached through
 * TabItemFunctor.accept.
 */
package com.lannevan.ui.functor.searchtail;

public interface TabItemVisitor {

  void visitSearch(TabItemSearchModel tabItemSearch);

  void visitFileScroller(FileScrollerTabItem tabItemFileScroller);

}
