package com.lannevan.ui.table2;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.status3.StatusEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorter class to sort the rows of the table.
 */
public class StatusTableComparator extends ViewerComparator {

  /** The sort column. */
  private int sortColumn;
  
  /** The Constant defaultSortOrder. */
  private static final int defaultSortOrder = 1;
  
  /** 1 if the rows are sorted in descending order, else 0. */
  private int reversed;

  /**
   * Constructs the comparator.
   *
   * @param ascending whether the rows are initially sorted in ascending order
   * @param column  Initially sorted column.
   */
  public StatusTableComparator(boolean ascending, int column) {
    super();
    if (ascending)
      this.reversed = 0;
    else
      this.reversed = 1;
    this.sortColumn = column;
  }

  /**
   * Returns the current sort order.
   *
   * @return current sort order.
   */
  public int getStyle() {
    return reversed==1? SWT.DOWN:SWT.UP;
  }

  /**
   * Toggles sort column.
   *
   * @param invokedFrom the invoked from
   */
  public void toggleSortColumn(int invokedFrom) {
    if (invokedFrom == this.sortColumn) {
      this.reversed = 1 - reversed;
      if(ColumnResizeAdapter.flipCount == 0) return;
    }
      this.sortColumn = invokedFrom;
      this.reversed = 0;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    boolean singlePassMode=ColumnResizeAdapter.flipCount == 0;
    final StatusEntry p1 = (StatusEntry) e1;
    final StatusEntry p2 = (StatusEntry) e2;
    int rc = 0;
    switch (sortColumn) {
    case 0:
      rc = p1.getDate().compareTo(p2.getDate());
      if(singlePassMode) break;
    case 1: {
      Severity stsType1 = p1.getLevel();
      Severity stsType2 = p2.getLevel();
      if (stsType1 == Severity.INFO_FEEDBACK)
        stsType1 = Severity.INFO;
      if (stsType2 == Severity.INFO_FEEDBACK)
        stsType2 = Severity.INFO;
      rc = stsType1.getOrder().compareTo(stsType2.getOrder());
      if(singlePassMode) break;
    }
   
    case 2:
      rc = p1.getText().compareToIgnoreCase(p2.getText());
      if(singlePassMode) break;
    case 3:
      rc = p1.getTitle().compareToIgnoreCase(p2.getTitle());
      if(singlePassMode) break;
      
    default:
      rc = 0;
    }
    // If descending order, flip the direction.
    if (reversed == 1) {
      rc = -rc;
    }
    if(AbstractItemModel.equalityToggle)++ColumnResizeAdapter.flipCount;
    return rc;
  }

}
