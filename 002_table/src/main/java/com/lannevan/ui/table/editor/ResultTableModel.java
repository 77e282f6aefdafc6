/*
 * Table model that also maps between result entries and row indices, in both directions.
 */
package com.lannevan.ui.table.editor;

import com.lannevan.core.api.result.ResultEntry;

import javax.swing.table.TableModel;

public interface ResultTableModel extends TableModel {
  int indexOf(com.lannevan.core.api.result.ResultEntry entry);

  ResultEntry entryAt(int row);
}
