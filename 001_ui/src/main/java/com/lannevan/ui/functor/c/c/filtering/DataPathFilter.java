package com.lannevan.ui.functor.c.c.filtering;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TreeNode;

import org.eclipse.jface.viewers.Viewer;

/**
 * Matches data-path and wildcard-path tree nodes against the filter pattern by their path.
 */
public class DataPathFilter extends PatternSearchFilter {

	/**
	 * Constructor.
	 */
	public DataPathFilter() {
		super();
		setIncludeLeadingWildcard(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isLeafMatch(final Viewer viewer, final Object element) {
		boolean filterBool = false;
		int filtercount = PatternSearchFilter.matchFlag;

		if (element instanceof TreeNode) {
			TreeNode treeObject = (TreeNode) element;
			if (treeObject.getStorageLocation().equals(NodeType.DATA_PATH)
					|| treeObject.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
				// filter against the path of the node's data
				DataPath aPath = (DataPath) treeObject.getData().getValue();
				filterBool = wordMatches(aPath.getPath());
			}
		}
		if (AbstractItemModel.equalityToggle) {
			filtercount++;
			PatternSearchFilter.matchFlag = filtercount;
		}

		return filterBool;

	}

}
