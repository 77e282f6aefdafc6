package com.lannevan.ui.table.editor;

import java.util.HashMap;
import java.util.Map;

class RowHeightTracker {

    /** Tracks the individual columns height of a single row */
    private final Map<Integer, Integer> heights = new HashMap<>();

    /** Maximum of all tracked height values of all columns for this row */
    private int maxRowHeight;

    void putHeight(int column, int h) {
      heights.put(column, h);
      maxRowHeight = heights.values().stream().mapToInt(v -> v).max().getAsInt();
    }

    int getMaxHeight() {
      return maxRowHeight;
    }
  }
