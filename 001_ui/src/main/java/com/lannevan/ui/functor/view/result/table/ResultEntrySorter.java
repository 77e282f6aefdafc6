/*
 * Orders result rows by the column whose name was given, matching names without regard to case.
 * DATETIME compares by date, HOST by the data source's text and then by date, and PATH by origin
 * path and then by date. Any other column name leaves the result at 0, so those rows compare as
 * equal. When the direction is SWT.DOWN the final result is negated, which gives descending order.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.data.DataSource;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class ResultEntrySorter extends ViewerSorter {

	private final String columnName;
	private int direction = SWT.DOWN;
	
	public ResultEntrySorter(final String name, final int direction) {
		this.columnName = name;
		this.direction = direction;
	}
	
	@Override
	public int compare(final Viewer viewer, final Object e1, final Object e2) {
	    final boolean detailed = ResultTableViewer.detailedMode;
		final ResultEntry entry1 = (ResultEntry) e1;
		final ResultEntry entry2 = (ResultEntry) e2;
		int rc = 0;
		// The do-while(false) block lets a break skip the remaining column checks once a result is
		// settled.
		do {
			if (ResultColumn.DATETIME.getColumnName().equalsIgnoreCase(columnName)) {
				rc = compareDates(entry1.getDate(), entry2.getDate(), false);
				if (!detailed) {
					break;
				}
			}
			if (ResultColumn.HOST.getColumnName().equalsIgnoreCase(columnName)) {
				rc = compareHosts(entry1.getOrigin().getDataSource(), entry2.getOrigin().getDataSource());
				if (rc != 0) {
					break;
				}
				// signed=true pre-negates the date result for SWT.DOWN, and the final negation
				// flips it back, so host ties are broken oldest first in either direction. For
				// example, with DOWN and d1 before d2: -1, then 1, then -1.
				rc = compareDates(entry1.getDate(), entry2.getDate(), true);
				if (!detailed) {
					break;
				}
			}
			if (ResultColumn.PATH.getColumnName().equalsIgnoreCase(columnName)) {
				rc = compareStrings(entry1.getOrigin().getPath(), entry2.getOrigin().getPath());
				if (rc == 0) {
					rc = compareDates(entry1.getDate(), entry2.getDate(), true);
				}
			}
		} while (false);
		// This negation runs after the null handling as well, so null values sort last in
		// ascending order and first in descending order.
		if (direction == SWT.DOWN) {
			rc *= -1;
		}
		return rc;
	}

	/**
	 * A null compares as greater than any string, so it sorts after non-null values before the
	 * direction is applied.
	 */
	private int compareStrings(final String s1, final String s2) {
		int range = 0;
		if ((s1 != null) && (s2 != null)) {
			range = s1.toString().compareToIgnoreCase(s2.toString());
		} else if ((s1 == null) && (s2 == null)) {
			range = 0;
		} else if (s1 == null) {
			range = 1;
		} else if (s2 == null) {
			range = -1;
		}
		return range;
	}

	/**
	 * Hosts are ordered by their toString text, ignoring case, with the same null rule as
	 * compareStrings.
	 */
	private int compareHosts(final DataSource h1, final DataSource h2) {
		int range = 0;
		if ((h1 != null) && (h2 != null)) {
			range = h1.toString().compareToIgnoreCase(h2.toString());
		} else if ((h1 == null) && (h2 == null)) {
			range = 0;
		} else if (h1 == null) {
			range = 1;
		} else if (h2 == null) {
			range = -1;
		}
		return range;
	} // compareHosts()

	private int compareDates(final Date d1, final Date d2, final boolean signed) {
		int range = 0;
		if ((d1 != null) && (d2 != null)) {
			int sign = 1;
			if (direction == SWT.DOWN) {
				sign = -1;
			}
			if (signed) {
				range = d1.compareTo(d2) * sign;
			} else {
				range = d1.compareTo(d2);
			}
		} else if ((d1 == null) && (d2 == null)) {
			range = 0;
		} else if (d1 == null) {
			range = 1;
		} else if (d2 == null) {
			range = -1;
		}
		return range;
	} // compareDates(Date, Date, boolean)
	
}
