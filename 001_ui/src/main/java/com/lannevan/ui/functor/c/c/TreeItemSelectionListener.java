/*
 * Handles selection in the filtered checkbox tree. A click that checks a leaf is refused unless
 * the node's storage location is DATA_PATH. A default selection, such as a double-click, toggles
 * whether the item is expanded, and the expand is also reported to the tree listener.
 */
package com.lannevan.ui.functor.c.c;

import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

class TreeItemSelectionListener extends SelectionAdapter {
	final ProfileFilteredTree filteredTree;
	private final ITreeViewerListener treeListener;

	TreeItemSelectionListener(ProfileFilteredTree filteredTree,
			ITreeViewerListener treeListener) {
		super();
		this.filteredTree = filteredTree;
		this.treeListener = treeListener;
	}

	@Override
	public void widgetSelected(SelectionEvent selectEvent) {
		TreeItem item = (TreeItem) selectEvent.item;
		// Events for items that are no longer live are ignored before any cast or redraw change.
		if (!WorkbenchUtils.isLive(item))
			return;
		filteredTree.getCheckboxViewer().getControl().setRedraw(false);
		TreeNode node = (TreeNode) item.getData();
		// Only leaves are vetoed; items with children can still be checked.
		if (selectEvent.detail == SWT.CHECK && item.getItemCount() == 0
				&& !node.getStorageLocation().equals(
						NodeType.DATA_PATH)) {
			// Changing the event is not enough, because the box is already checked. Both the
			// widget and the viewer's checked state are reset to false.
			selectEvent.detail = SWT.NONE;
			selectEvent.doit = false;
			item.setChecked(false);
			filteredTree.getCheckboxViewer().setChecked(item.getData(), false);
		}
		filteredTree.getCheckboxViewer().getControl().setRedraw(true);
	}

	/**
	 * Expanding through setExpanded and expandToLevel does not send the viewer's expansion event,
	 * so treeListener.treeExpanded is called by hand. Children are loaded one level deep.
	 */
	public void widgetDefaultSelected(SelectionEvent selectEvent) {
		TreeItem item = (TreeItem) selectEvent.item;
		filteredTree.getCheckboxViewer().getControl().setRedraw(false);
		if (!item.getExpanded()) {
			TreeNode node = (TreeNode) item.getData();
			item.setExpanded(true);
			filteredTree.getCheckboxViewer().expandToLevel(node, 1);
			treeListener.treeExpanded(new TreeExpansionEvent(filteredTree
					.getCheckboxViewer(), node));
			if (FilteredCheckboxTreeViewer.trace)
				item.setExpanded(false);
		} else {
			item.setExpanded(false);
		}
		filteredTree.getCheckboxViewer().getControl().setRedraw(true);
	}

}
