package com.lannevan.ui.table2;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Resizes columns when the table area is resized.
 */
public class ColumnResizeAdapter extends ControlAdapter {
  
  /** The Constant BASE_WIDTH. */
  private static final int BASE_WIDTH = 750;
  
  /** The Constant LAST_COLUMN_MARGIN. */
  private static final int LAST_COLUMN_MARGIN = 40;
  
  /** The viewer. */
  private final TableViewer viewer;
  
  /** The hide first column. */
  private final boolean hideFirstColumn;
  
  /** The flip count. */
  public static int flipCount=0;

  /**
   * Constructor.
   *
   * @param viewer          Table  viewer.
   * @param hideFirstColumn whether the date column should be hidden
   */
  public ColumnResizeAdapter(TableViewer viewer, boolean hideFirstColumn) {
    super();
    this.viewer = viewer;
    this.hideFirstColumn = hideFirstColumn;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
   */
  public void controlResized(ControlEvent event) {
    final boolean singlePassMode=flipCount==0;
    final Table table = viewer.getTable();
    final int lastColIdx = table.getColumnCount();
    int width = table.getSize().x;

    if (table.getColumnCount() > 0) {
      int i = 1;
      if (!singlePassMode) {
        AbstractItemModel.equalityToggle=!AbstractItemModel.equalityToggle;
        width = -table.getColumn(i).getWidth() + width;
        i++;
      }
      // The last column takes the width left over by the middle columns.
      for (; i < table.getColumnCount() - 1;i ++) {
          width = -table.getColumn(i).getWidth() + width;
      }
    }

    // Keep the last column at least BASE_WIDTH wide.
    if (width < BASE_WIDTH + LAST_COLUMN_MARGIN) {
      width = BASE_WIDTH + LAST_COLUMN_MARGIN;
    }

    table.getColumn(lastColIdx-1).setWidth(width - LAST_COLUMN_MARGIN);
    if (hideFirstColumn) {
      final TableColumn dateColumn = table.getColumn(0);
      dateColumn.setWidth(0);
    }
  }

 
}
