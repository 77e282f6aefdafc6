/*
 * Orders data source tree items. A LocalDataSource comes first, then DataSourceCluster items
 * before other items, and any remaining pair is ordered by its toString text.
 */
package com.lannevan.ui.comparators;

import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.datasource.tree.DataSourceCluster;

import java.util.Comparator;

public class DataSourceComparator implements Comparator<Object> {

	@Override
	public int compare(final Object o1, final Object o2) {

		if (o1 instanceof LocalDataSource) {
			return -1;
		}
		if (o2 instanceof LocalDataSource) {
			return 1;
		}
		if ((o1 instanceof DataSourceCluster) && !(o2 instanceof DataSourceCluster)) {
			return -1;
		}
		if ((o2 instanceof DataSourceCluster) && !(o1 instanceof DataSourceCluster)) {
			return 1;
		}
		// Case-sensitive, so "Zeta" sorts before "alpha".
		return o1.toString().compareTo(o2.toString());

	}
}
