/*
 * Sorts DataPath rows by the text DataPathColumnLabelProvider shows in the current sort column,
 * falling back to the previous sort column on ties.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.ui.datasource.cell.DataPathColumnLabelProvider;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * DataPath-specific comparator.
 * 
 */
public class DataPathComparator extends TableComparator {
	
	private final DataPathColumnLabelProvider dataPathLabels;
	
	public DataPathComparator(TableViewer viewer, int sortColumn, boolean ascending, int previousSortColumn, boolean previousAscending, DataPathColumnLabelProvider labels) {
		super(viewer, sortColumn, ascending, previousSortColumn, previousAscending);
		
		this.dataPathLabels = labels;
	}

	/**
	 * Compare two model elements using the two selected columns.
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		String s1 = dataPathLabels.getColumnText(e1, sortColumn);
		String s2 = dataPathLabels.getColumnText(e2, sortColumn);
	
		// if identical, compare using second key
		int res = s1.compareTo(s2);
		// Ties use the previous column with its own direction. For example, if both sort column
		// texts are "a" and the previous texts are "x" and "y", the result is negative, and it is
		// flipped to positive when previousAscending is false.
		if (0 == res) {
			s1 = dataPathLabels.getColumnText(e1, previousSortColumn);
			s2 = dataPathLabels.getColumnText(e2, previousSortColumn);
		
			res = s1.compareTo(s2);
			res = previousAscending ? res : (-1) * res;
		} else {
			res = ascending ? res : (-1) * res;
		}
		
		return res;
	}

}
