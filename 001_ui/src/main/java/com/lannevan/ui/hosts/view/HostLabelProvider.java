/*
 * Supplies the tree icons. A cluster gets the empty-cluster image when it has no members and the
 * normal cluster image otherwise. A data source gets its image from UIUtils, and any other element
 * falls back to the default column label provider.
 */
package com.lannevan.ui.hosts.view;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class HostLabelProvider extends ColumnLabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof DataSourceCluster) {
			return ((DataSourceCluster) element).isEmpty() ?
				ImageConstants.CLUSTER_EMPTY : 
				ImageConstants.CLUSTER;
		} else if (element instanceof DataSource) {
			return UIUtils.getImage((DataSource) element);
		}
		else return super.getImage(element);
	}
}
