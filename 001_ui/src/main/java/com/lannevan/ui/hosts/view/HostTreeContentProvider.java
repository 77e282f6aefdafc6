/*
 * Feeds a JFace tree from a list input. The list entries are the top-level elements, and clusters
 * expand into their sources. A shell data source finds its parent by looking up its cluster name
 * in the registry. Elements of any other kind report no children and no parent.
 */
package com.lannevan.ui.hosts.view;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class HostTreeContentProvider implements ITreeContentProvider {
	
	private final DataSourceRegistry model;

	HostTreeContentProvider(DataSourceRegistry model) {
		this.model = model;
	}

	public void dispose() { }
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getElements(Object inputElement) {
		// The input must be a List, as HostTreeViewer passes model.getItems(). Any other input
		// fails with a ClassCastException.
		List<?> items = (List<?>) inputElement;
		return items.toArray();
	}
	
	@Override
	public Object getParent(Object element) {
		// A source with no cluster name, or one whose name matches no registered cluster, is
		// treated as a root with a null parent.
		if ((element instanceof ShellDataSource) && (((ShellDataSource) element).getCluster() != null)) {
			Optional<DataSourceCluster> cluster = model.findCluster(((ShellDataSource) element).getCluster());
			if (cluster.isPresent()) {
				return cluster.get();
			}
		}
		return null;
		
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof DataSourceCluster) {
			return !((DataSourceCluster) element).isEmpty();
		}
		return false;
	}
	
	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof DataSourceCluster) {
			return ((DataSourceCluster) element).getSources().toArray();
		}
		// Only clusters report children through hasChildren. Any other element gets null here.
		return null;
	}

}
