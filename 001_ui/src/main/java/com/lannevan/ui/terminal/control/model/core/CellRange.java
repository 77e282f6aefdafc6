/*
 * An immutable pair of row and column counts. Nothing is checked, so zero or negative sizes pass
 * through unchanged.
 */
package com.lannevan.ui.terminal.control.model.core;

/**
 * Size of a terminal screen in character cells.
 */
public class CellRange {
  private final int rows;
  private final int columns;

  public CellRange(int rows, int columns) {
    this.rows = rows;
    this.columns = columns;
  }

  public int getRows() {
    return rows;
  }

  public int getColumns() {
    return columns;
  }

  @Override
  public String toString() {
    // Columns come first: 24 rows and 80 columns print as 80x24.
    return columns + "x" + rows;
  }
}
