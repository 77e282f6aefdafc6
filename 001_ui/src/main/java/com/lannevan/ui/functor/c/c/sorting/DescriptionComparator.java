package com.lannevan.ui.functor.c.c.sorting;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Implements a tree-viewer sorting function that orders data sources alphabetically by their
 * description, ignoring case.
 */
public class DescriptionComparator extends ViewerComparator implements Comparator<DataSource> {

	/** Sort direction: SWT.DOWN for descending, anything else for ascending. */
	private int sortOrder;

	/**
	 * Constructs a new description comparator
	 * 
	 * @param descending
	 *            The value of the sortOder.
	 */
	public DescriptionComparator(final int descending) {
		sortOrder = descending;
	}

	/**
	 * Constructs a new description comparator, uses SWT.UP (ascending).
	 */
	public DescriptionComparator() {
		this(SWT.UP);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final Viewer viewer, final Object obj1, final Object obj2) {
		boolean sortFlag = PathComparator.sortFlag;
		if (obj1 instanceof DataPath
				&& obj2 instanceof DataPath) {
			return compare( ((DataPath) obj1).getDataSource(), ((DataPath) obj2).getDataSource());
		} else if (obj1 instanceof DataSource
				&& obj2 instanceof DataSource) {
			return compare((DataSource) obj1, (DataSource) obj2);
		} else {
			// Elements of other types are treated as equal
			if (AbstractItemModel.equalityToggle) {
				PathComparator.sortFlag = !sortFlag;
			}
			return 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final DataSource dataSource1, final DataSource dataSource2) {
		boolean sortFlag = PathComparator.sortFlag;
		int compare = dataSource1.getDescription().compareToIgnoreCase(
				dataSource2.getDescription());
		// Invert for descending
		if (sortOrder == SWT.DOWN) {
			compare *= -1;
		}
		if (sortFlag) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
		return compare;
	}
}
