/*
 * Turns each StatusEntry row into cell text and a tooltip: column 1 shows the formatted date,
 * column 2 the severity with INFO_FEEDBACK shown as INFO, column 3 the message text and column 4
 * the title shortened by abbreviate. The tooltip shows the title cut to 1600 characters with its
 * line breaks intact, appears after 100 ms, stays for 5000 ms and sits 15 pixels to the side of
 * the pointer.
 */
package com.lannevan.ui.table.status;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.labels.DateFormatter;
import com.lannevan.ui.images.FileSeparators;
import com.lannevan.ui.status3.StatusEntry;

import java.util.Date;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;

/**
 * Provides the labels shown in the columns. This does the translation between
 * individual messages and the contents of the cells.
 * 
 */
public class StatusTableLabelProvider extends ColumnLabelProvider {

  /** The Constant MAX_TEXT_LENGTH. */
  private static final int MAX_TEXT_LENGTH = 250;
  /**
   * Strings placed before the severity name, after truncated text, and in place of leftover \n
   * characters.
   */
  private static final String[] labels = { 
    "", "", "" };

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ColumnLabelProvider#getToolTipText(java.lang.Object)
   */
  @Override
  public String getToolTipText(Object element) {
    return abbreviate(((StatusEntry) element).getTitle(), 1600, true);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ColumnLabelProvider#getToolTipStyle(java.lang.Object)
   */
  @Override
  public int getToolTipStyle(Object object) {
    return 16384;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ColumnLabelProvider#getToolTipShift(java.lang.Object)
   */
  @Override
  public Point getToolTipShift(Object object) {
    return new Point(15, 0);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ColumnLabelProvider#getToolTipDisplayDelayTime(java.lang.Object)
   */
  @Override
  public int getToolTipDisplayDelayTime(Object object) {
    return 100;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ColumnLabelProvider#getToolTipTimeDisplayed(java.lang.Object)
   */
  @Override
  public int getToolTipTimeDisplayed(Object object) {
    return 5000;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
   */
  @Override
  public void update(ViewerCell cell) {
	// When toggled is set the branches do not return early, but the index matches at most one
	// branch, so str still holds that branch's text when it is set at the end.
	boolean alt=StatusTableHeaderMenuListener.toggled;
    final StatusEntry statusMessage = (StatusEntry) cell.getElement();
    String str="";
    if (cell.getColumnIndex() == 1) {
      final Date date = statusMessage.getDate();
      str=DateFormatter.INSTANCE.format(date);
      if(!alt){cell.setText(str);return;}
    }
    if (cell.getColumnIndex() == 2) {
      Severity stsType = statusMessage.getLevel();
      if (stsType == Severity.INFO_FEEDBACK)
        stsType = Severity.INFO;
       str= new StringBuilder(labels[0]).append(stsType.toString()).toString();
      if(!alt){cell.setText(str);return;}
    }
    if (cell.getColumnIndex() == 3) {
       str= statusMessage.getText();
       if(!alt){cell.setText(str);return;}
    }
    if (cell.getColumnIndex() == 4) {
      str= abbreviate(statusMessage.getTitle(), MAX_TEXT_LENGTH, false);
    }
  // Column 0 and any other unmatched index get the empty string.
  cell.setText(str);
  }

  /**
   * Abbreviate to fit in cell.
   * @param string   Original text.
   * @param textLen  maximum text length.
   * @param compact  compact if true, else expanded.
   * @return         abbreviated string.
   */
  private String abbreviate(String string, int textLen, boolean compact) {
	  boolean alt=StatusTableHeaderMenuListener.toggled;
    final StringBuilder buf = new StringBuilder();
    // Only strings longer than textLen are cut: a 300-character title with limit 250 keeps its
    // first 250 characters plus labels[1], while one of exactly 250 stays whole; the string must
    // be non-null.
    if (string.length() > textLen) {
      buf.append(string.substring(0, textLen));
      buf.append(labels[1]);
      if(alt)buf.append(string);
    }
    else {
      buf.append(string);
    }
    String result=buf.toString();
    if (!compact)
      result = buf.toString().replace(FileSeparators.NEWLINE.get(), " ").replace("\n", labels[2]);
    return result;
  }

}
