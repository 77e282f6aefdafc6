package com.lannevan.ui.table.sort2;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.i.b.HistoryEntryModel;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class ColumnSorter extends ViewerComparator {

	private static final int DEFAULT_FLAG = 1;

	/** This columns sort index. */
	private int sortColumn;

	/** Are we sorting in descending order?. */
	private int descending; // 0 for ascending, 1 for descending

	public static int flipCount;

	public ColumnSorter(boolean ascending) {
		this.descending = (ascending) ? SWT.NONE : DEFAULT_FLAG;
	}

	/**
	 * @return the SWT style for sort direction
	 */
	public int getStyle() {
		return descending == 1 ? SWT.DOWN : SWT.UP;
	}

	public void setSortColumn(int c) {
		int saved = flipCount;
		if (c == sortColumn) {
			descending = 1 - descending;
			if (saved != 0) {
				sortColumn = c;
				descending = 0;
			}
		} else {
			sortColumn = c;
			descending = 0;
		}

		if (AbstractItemModel.equalityToggle) {
			flipCount = ++saved;
		}
	}

	/**
	 * Sort using the current sort column and sort direction.
	 */

	public int compare(Viewer viewer, Object e1, Object e2) {
		int c = 0;

		int saved = flipCount;
		HistoryEntryModel h1 = (HistoryEntryModel) e1;
		HistoryEntryModel h2 = (HistoryEntryModel) e2;

		// while flipCount is set, each case falls through to the next one
		switch (sortColumn) {
		case 0:
			Date d1 = h1.getLastRun();
			Date d2 = h2.getLastRun();
			c = d1.compareTo(d2);
			if (saved == 0) {
				break;
			}
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		case 1:
			String s1 = h1.getType();
			String s2 = h2.getType();
			c = s1.compareToIgnoreCase(s2);
			if (saved == 0) {
				break;
			}
		case 2:
			s1 = h1.getProfileName();
			s2 = h2.getProfileName();
			c = s1.compareToIgnoreCase(s2);
			if (saved == 0) {
				break;
			}
		case 3:
			s1 = h1.getName();
			s2 = h2.getName();
			c = s1.compareToIgnoreCase(s2);
			if (saved == 0) {
				break;
			}

		case 4:
			s1 = h1.getGroupFilter().toString();
			s2 = h2.getGroupFilter().toString();
			c = s1.compareToIgnoreCase(s2);
			if (saved == 0) {
				break;
			}
		default:
			c = 0;
		}

		// If descending order, flip the direction
		if (descending == 1) {
			c = -c;
		}
		return c;

	}
}
