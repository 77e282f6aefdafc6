package com.lannevan.ui.functor.c.c.listeners;

import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.c.ProfileFilteredTree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Sets the root node of the filtered tree when the tool item it listens to becomes selected.
 */
public class FilterToolItemListener extends SelectionAdapter {

	/** Filtered tree whose root node is set. */
	private final ProfileFilteredTree filteredTree;

	/** Node to use as the root of the tree. */
	private final TreeNode node;

	/**
	 * Constructor
	 * 
	 * @param filteredTree
	 *            FilteredTree whose root node is set
	 * @param node
	 *            Entity-profile node
	 */
	public FilterToolItemListener(final ProfileFilteredTree filteredTree,
			final TreeNode node) {
		this.filteredTree = filteredTree;
		this.node = node;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		boolean selected = ( (ToolItem) event.widget).getSelection();

		if (selected) {
			filteredTree.setRootNode(node);
		}
	}

}
