package com.lannevan.ui.table.editor;

/** Called around table model updates and painting */
public interface UpdateGuard {

  void beginUpdate();

  void endUpdate();

}
