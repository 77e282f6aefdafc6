package com.lannevan.ui.table.editor;

/**
 * Swing table model over the rows of a data set: each cell holds the row's {@link com.lannevan.ui.table.data.model.TableRow}.
 */
public interface EntryTableModel extends ResultTableModel {
}
